/*
 * Holds a user's cash balance and withdrawal limit, where a cash value of -1 marks an unset
 * balance that reset restores and isDefault detects.
 */
package com.lanrera.zxbook.user.account.item;

import com.lanrera.zxbook.base.arch.BaseItem;

public class UserCashItem implements BaseItem {
    public static final int CASH_DEFAULT = -1;
    public int cash = CASH_DEFAULT;
    public int withDrawalLimit;

    public void update(int cash) {
        this.cash = cash;
    }

    public void update(int cash, int withDrawalLimit) {
        this.cash = cash;
        this.withDrawalLimit = withDrawalLimit;
    }

    public void reset() {
        cash = CASH_DEFAULT;
    }

    public boolean isDefault() {
        return cash == CASH_DEFAULT;
    }
}
