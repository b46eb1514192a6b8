/*
 * Links a CoinsDetailViewHolder's fields to the views in its row. The constructor looks up each
 * view by id in the source view and fails at once if one is missing or of the wrong type; unbind
 * clears the fields again.
 */
package com.lanrera.zxbook.user.recharge;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class CoinsDetailViewHolder_ViewBinding implements Unbinder {

  private CoinsDetailViewHolder target;

  public CoinsDetailViewHolder_ViewBinding(CoinsDetailViewHolder target, View source) {
    this.target = target;

    target.tvCoins = Utils.findRequiredViewAsType(source, R.id.tv_coins, "field 'tvCoins'", TextView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
  }

  @Override
  public void unbind() {
    CoinsDetailViewHolder target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.tvCoins = null;
    target.tvTip = null;
    target.divider = null;
  }
}
