/*
 * Finds the icon, title, hint and selected views in a recharge row and assigns them to the
 * holder's fields. It fails at once if one is missing or of another type. unbind sets them back to
 * null.
 */
package com.lanrera.zxbook.user.recharge;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class RechargeViewHolder_ViewBinding implements Unbinder {
  private RechargeViewHolder target;

  public RechargeViewHolder_ViewBinding(RechargeViewHolder target, View source) {
    this.target = target;

    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    target.tvSelected = Utils.findRequiredViewAsType(source, R.id.tv_selected, "field 'tvSelected'", TextView.class);
  }

  @Override
  public void unbind() {
    RechargeViewHolder target = this.target;
    // Clearing target first makes any later unbind call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIcon = null;
    target.tvTitle = null;
    target.tvHint = null;
    target.tvSelected = null;
  }
}
