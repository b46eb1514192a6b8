/*
 * Assigns the pay-channel checkbox to the view holder on bind and clears it once on unbind,
 * throwing if unbind is called a second time.
 */
package com.lanrera.zxbook.user.recharge;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class RechargeSimpleViewHolder_ViewBinding implements Unbinder {
  private RechargeSimpleViewHolder target;

  public RechargeSimpleViewHolder_ViewBinding(RechargeSimpleViewHolder target, View source) {
    this.target = target;

    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.tv_charge_item, "field 'mCheckBox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    RechargeSimpleViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCheckBox = null;
  }
}
