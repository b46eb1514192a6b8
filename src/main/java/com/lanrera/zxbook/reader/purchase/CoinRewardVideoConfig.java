/*
 * Holds settings for a coin reward video offer.
 */
package com.lanrera.zxbook.reader.purchase;

public class CoinRewardVideoConfig {
    boolean valid;
    String title;
    int rate;
    int credits;
    int expireDays;
}
