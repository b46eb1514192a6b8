/*
 * Response of getOrderWelfare: an int user status matching one of the STATUS_ constants, plus a
 * plan holding coupon and exclusive-welfare lists. The nested references have no defaults and
 * start as null.
 */
package com.lanrera.zxbook.user.purchase;

import java.util.List;

public class OrderWelfare {
    /**
     * STATUS_RECHARGE:充值用户
     */
    public static final int STATUS_RECHARGE = 1;
    /**
     * STATUS_NEW_USER:新用户
     */
    public static final int STATUS_NEW_USER = 2;
    /**
     * STATUS_OLD_USER:老用户
     */
    public static final int STATUS_OLD_USER = 3;

    /**
     * 用户类型：
     * {@link OrderWelfare#STATUS_RECHARGE}
     * {@link OrderWelfare#STATUS_NEW_USER}
     * {@link OrderWelfare#STATUS_OLD_USER}
     */
    public int userPurchaseStatus;


    public PurchaseUserPlanVoBean purchaseUserPlanVo;

    public static class PurchaseUserPlanVoBean {
        /**
         * 优惠券列表
         */
        public List<CouponsBean> coupons;

        /**
         * 专属福利列表
         */
        public List<ExclusiveWelfare> specialPackages;
    }
}
