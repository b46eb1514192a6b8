/*
 * Holds the recharge plans as parsed by Gson: a basic and a special package list. Each package has
 * its price, credits, gifts and attached coupons, and each coupon has its own record.
 */
package com.lanrera.zxbook.user.recharge;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RechargePlanBean {

    public  List<PackagesBean> basicPackages;
    public List<PackagesBean> specialPackages;

    public static class PackagesBean implements Serializable{
        public int giftChapters;
        public int planId;
        public int credits;
        public int creditsGift;
        public String title;
        public int money;
        public int id;
        /**
         * The JSON key cornerText fills giftTip.
         */
        @SerializedName("cornerText")
        public String giftTip;
        public List<RechargeCouponBean> rechargeCouponVos;

        /**
         * Returns the first attached coupon that is usable, or null when there is no coupon list
         * or none qualifies.
         */
        public RechargeCouponBean getCoupon() {
            if (rechargeCouponVos == null) {
                return null;
            }
            for (RechargeCouponBean coupon : rechargeCouponVos) {
                if (coupon.canUser()) {
                    return coupon;
                }
            }
            return null;
        }
    }

    public static class RechargeCouponBean implements Serializable{
        public int id;
        public long userId;
        public int couponId;
        public String title;
        public String tips;
        public String couponType;
        public int discountRate;
        public long money;
        public long discountMoney;
        public String expireTime;
        private String rechargeCouponStatus;

        public boolean canUser() {
            // Usable means status can_use and type discount_coupon. A null status or type gives
            // false instead of throwing, because equals is called on the literal.
            return "can_use".equals(rechargeCouponStatus) && "discount_coupon".equals(couponType);
        }
    }

}
