/*
 * Looks up the plan cell's views by id and assigns them to the view holder's fields, then clears
 * those fields again on unbind.
 */
package com.lanrera.zxbook.user.recharge;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class RechargePlanViewHolder_ViewBinding implements Unbinder {
  private RechargePlanViewHolder target;

  public RechargePlanViewHolder_ViewBinding(RechargePlanViewHolder target, View source) {
    this.target = target;

    // findRequiredView throws if the id is missing from the layout, naming the field in the
    // message.
    target.mRechargeItemContainer = Utils.findRequiredView(source, R.id.recharge_item_container, "field 'mRechargeItemContainer'");
    target.mRechargeAmount = Utils.findRequiredViewAsType(source, R.id.recharge_amount, "field 'mRechargeAmount'", TextView.class);
    target.mCreditAmount = Utils.findRequiredViewAsType(source, R.id.credit_amount, "field 'mCreditAmount'", TextView.class);
    target.mCreditGiftAmount = Utils.findRequiredViewAsType(source, R.id.credit_gift_amount, "field 'mCreditGiftAmount'", TextView.class);
    target.mTvRechargeTip = Utils.findRequiredViewAsType(source, R.id.tv_recharge_tip, "field 'mTvRechargeTip'", TextView.class);
  }

  @Override
  public void unbind() {
    RechargePlanViewHolder target = this.target;
    // unbind may run only once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRechargeItemContainer = null;
    target.mRechargeAmount = null;
    target.mCreditAmount = null;
    target.mCreditGiftAmount = null;
    target.mTvRechargeTip = null;
  }
}
