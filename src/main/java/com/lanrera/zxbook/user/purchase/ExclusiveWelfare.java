/*
 * Describes a welfare offer returned by getExclusiveWelfare or listed in OrderWelfare. Its type
 * string is meant to match one of the three TYPE_ constants. couponsBean and rechargePackageVo
 * carry the coupon and recharge-package details.
 */
package com.lanrera.zxbook.user.purchase;

import com.lanrera.zxbook.user.recharge.RechargePlanBean;

/**
 * 专属福利
 */
public class ExclusiveWelfare {

    public static final String TYPE_CHAPTER = "chapter";
    public static final String TYPE_COUPON = "coupon";
    public static final String TYPE_FIRST_RECHARGE = "first_recharge";
    public int money;

    public int value;

    public long id;

    public String popImg;

    /**
     * type: 福利类型
     * 取值：
     * {@link ExclusiveWelfare#TYPE_CHAPTER}
     * {@link ExclusiveWelfare#TYPE_COUPON}
     * {@link ExclusiveWelfare#TYPE_FIRST_RECHARGE}
     */
    public String type;

    /**
     * compliance: 是否已参与过充值
     */
    public boolean compliance;
    /**
     * recharged: 当前活动，是否触发过充值
     */
    public boolean recharged;

    /**
     * 当前活动弹框显示次数
     */
    public int showTimes;

    public String title;

    public CouponsBean couponsBean;

    public RechargePlanBean.PackagesBean rechargePackageVo;

    /**
     * Returns the raw type string, so compare it with equals against the TYPE_ constants.
     */
    public String getWelfareType() {
        return type;
    }

    @Override
    public String toString() {
        // Prints only id, money, value and type; the flags, title and nested beans are left out.
        return "ExclusiveWelfare{" +
                "id=" + id +
                ", money=" + money +
                ", value=" + value +
                ", type =" + type +
                '}';
    }
}
