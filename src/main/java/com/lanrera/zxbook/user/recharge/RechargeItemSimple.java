/*
 * Wraps a RechargeItem so the pay-way list can register its own row layout for it.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.base.arch.BaseItem;

class RechargeItemSimple implements BaseItem {
    RechargeItem mItem;

    public RechargeItemSimple(RechargeItem item) {
        mItem = item;
    }
}
