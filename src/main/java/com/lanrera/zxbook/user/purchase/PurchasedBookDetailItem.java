/*
 * Row model for one purchase record: title, display amount and raw time string, filled by
 * PurchasedBookDetailFragment.
 */
package com.lanrera.zxbook.user.purchase;

import com.lanrera.zxbook.base.arch.BaseItem;

public class PurchasedBookDetailItem implements BaseItem {
    public String title;
    public String amountVo;
    public String time;

    public PurchasedBookDetailItem(String title, String amountVo, String time) {
        this.title = title;
        this.amountVo = amountVo;
        this.time = time;
    }
}
