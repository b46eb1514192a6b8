/*
 * Coupon entry inside OrderWelfare and ExclusiveWelfare; amounts and ranges are ints, and times
 * are strings.
 */
package com.lanrera.zxbook.user.purchase;

/**
 * 优惠券信息
 */
public class CouponsBean {

    public int id;
    public int amount;
    public int start;
    public int end;
    public String createTime;
    public String lmodify;
    public int chapters;
}
