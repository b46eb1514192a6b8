/*
 * Holds one coin detail entry: amount, source, tip and style are set by the constructor.
 * hideDivider stays false until a caller sets it. toString prints every field except hideDivider
 * and labels coinSource as source.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.base.arch.BaseItem;

public class UserCoinDetailItem implements BaseItem {
    public int amount;
    public String coinSource;
    public String tip;
    public String style;
    public boolean hideDivider;

    public UserCoinDetailItem(int amount, String coinSource, String tip, String style) {
        this.amount = amount;
        this.coinSource = coinSource;
        this.tip = tip;
        this.style = style;
    }

    @Override
    public String toString() {
        return "UserCoinDetailItem{" +
                "amount=" + amount +
                ", source='" + coinSource + '\'' +
                ", tip='" + tip + '\'' +
                ", style='" + style + '\'' +
                '}';
    }
}
