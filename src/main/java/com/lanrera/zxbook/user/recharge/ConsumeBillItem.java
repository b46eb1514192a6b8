/*
 * Holds the title, amount and time of one consume-bill row; ConsumeBillFragment builds it from a
 * BillBean and ConsumeBillViewHolder draws it.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.base.arch.BaseItem;

public class ConsumeBillItem implements BaseItem{
    public String title;
    public int amount;
    public long time;
    public ConsumeBillItem(String title, int amount, long time) {
        this.title = title;
        this.amount = amount;
        this.time = time;
    }
}
