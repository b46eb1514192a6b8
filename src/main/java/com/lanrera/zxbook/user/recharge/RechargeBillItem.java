/*
 * Holds one bill row: its title, the credited amount and a timestamp that the view holder formats
 * as a date.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.base.arch.BaseItem;

public class RechargeBillItem implements BaseItem {
    public RechargeBillItem(String title, int amount, long time) {
        this.title = title;
        this.amount = amount;
        this.time = time;
    }

    public String title;
    public int amount;
    public long time;
}
