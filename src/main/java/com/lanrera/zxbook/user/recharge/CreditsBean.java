/*
 * Carries a coin balance split into total, soon-to-expire, credits and gift amounts. The
 * constructor takes them in a different order from the field declarations.
 */
package com.lanrera.zxbook.user.recharge;

public class CreditsBean {
    public int creditsAmount;
    public int totalAmount;
    public int expireSoonAmount;
    public int creditsGiftAmount;

    public CreditsBean(int total, int expireSoon, int creditsAmount, int creditsGiftAmount) {
        this.totalAmount = total;
        this.expireSoonAmount = expireSoon;
        this.creditsAmount = creditsAmount;
        this.creditsGiftAmount = creditsGiftAmount;
    }
}
