/*
 * Finds the tip, price and amount text views in a special package row and assigns them to the
 * holder's fields. It fails at once if one is missing or of another type. unbind sets them back to
 * null.
 */
package com.lanrera.zxbook.user.recharge;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class SpecialPackageViewHolder_ViewBinding implements Unbinder {
  private SpecialPackageViewHolder target;

  public SpecialPackageViewHolder_ViewBinding(SpecialPackageViewHolder target, View source) {
    this.target = target;

    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
  }

  @Override
  public void unbind() {
    SpecialPackageViewHolder target = this.target;
    // Only one unbind is allowed, because target is already null on a second call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTip = null;
    target.tvPrice = null;
    target.tvAmount = null;
  }
}
