/*
 * Data for one coin-balance row: total coins, limited coins and recharge-discount text.
 */
package com.lanrera.zxbook.user.account;

import com.lanrera.zxbook.base.arch.BaseItem;

public class UserCoinItem implements BaseItem{
    public long totalCoins;
    public long limitCoins; //限制书币
    public String rechargeDiscount;
}
