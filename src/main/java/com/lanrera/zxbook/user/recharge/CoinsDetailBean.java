/*
 * Plain data holder; UserCoinsActivity copies each field into a UserCoinDetailItem.
 */
package com.lanrera.zxbook.user.recharge;

/**
 * One block of the coin balance (bought, gifted, expiring), as the coins screen lists it.
 */
public class CoinsDetailBean {
    public int amount;
    public String source;
    public String tip;
    public String style;
}
