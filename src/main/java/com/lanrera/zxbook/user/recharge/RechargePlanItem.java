/*
 * Holds one recharge plan as a list item. COMPARATOR orders special plans first, then by ascending
 * price. getRechargeCredits adds base and gift coins, and getCoupon returns the first usable
 * coupon.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.base.arch.BaseItem;

import java.util.Comparator;
import java.util.List;

public class RechargePlanItem implements BaseItem {
    int id;
    int planId;
    /**
     * Price is stored in hundredths of a yuan; the view holder divides by 100 before showing it.
     */
    int price;
    int coins;
    int gift;
    String giftTip;
    boolean special;
    boolean selected;
    String title;
    List<RechargePlanBean.RechargeCouponBean> couponBeanList;

    public static final Comparator<RechargePlanItem> COMPARATOR = RechargePlanItem::compareItems;

    private static int compareItems(RechargePlanItem item1, RechargePlanItem item2) {
        // Plans whose special flags differ are ordered by that flag alone. For example, a special
        // plan at 3000 sorts before a normal one at 600, while two normal plans at 600 and 3000
        // compare as -2400, putting the cheaper one first.
        if (item1.special ^ item2.special) {
            return item1.special ? -1 : 1;
        }
        return item1.price - item2.price;
    }

    public RechargePlanItem(int id, int planId, int price, int coins, int gift, String giftTip, boolean special, String title, List<RechargePlanBean.RechargeCouponBean> couponBeans) {
        this.id = id;
        this.planId = planId;
        this.price = price;
        this.coins = coins;
        this.gift = gift;
        this.giftTip = giftTip;
        this.special = special;
        this.title = title;
        this.couponBeanList = couponBeans;
    }

    /**
     * 获取总的书币
     *
     * @return 总的书币
     */
    int getRechargeCredits() {
        return coins + gift;
    }

    public RechargePlanBean.RechargeCouponBean getCoupon() {
        // Returns null when the coupon list is null or when no coupon passes canUser.
        if (couponBeanList == null) {
            return null;
        }
        for (RechargePlanBean.RechargeCouponBean couponBean : couponBeanList) {
            if (couponBean.canUser()) {
                return couponBean;
            }
        }
        return null;
    }
}
