/*
 * Holds one special package offer in package-private fields set once by the constructor. Prices
 * are in hundredths of a yuan, since the view holder divides price and gitPrice by 100 for
 * display.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.base.arch.BaseItem;

public class SpecialPackageItem implements BaseItem {
    int id;
    int planId;
    int price;
    int gitPrice;
    int coins;
    int gift;
    String title;
    String giftTip;

    public SpecialPackageItem(int id, int planId, int price, int gitPrice, int coins, int gift, String title, String giftTip) {
        this.id = id;
        this.planId = planId;
        this.price = price;
        this.gitPrice = gitPrice;
        this.coins = coins;
        this.gift = gift;
        this.title = title;
        this.giftTip = giftTip;
    }
}
