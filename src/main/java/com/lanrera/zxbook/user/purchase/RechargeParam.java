/*
 * Carries the values of one recharge request: pay type, payment type string, plan and package ids,
 * amount, credits and gift credits, plus optional window and coupon ids. The class is Serializable
 * so it can be passed whole, which also requires PayType to be serializable. Three constructors
 * cover the optional fields; each chains to the seven-value one, and any field a constructor does
 * not take stays 0.
 */
package com.lanrera.zxbook.user.purchase;

import com.lanrera.zxbook.common.pay.PayType;

import java.io.Serializable;

public class RechargeParam implements Serializable {
    /**
     * Only mPayType is public. The other fields are package-private and read through the getters
     * below, but userRechargeCouponId has no getter.
     */
    public PayType mPayType;
    String paymentType;
    long rechargePlanId;
    long packageId;
    int payAmount;
    int credits;
    int creditsGift;
    int windowId;
    int userRechargeCouponId;

    /**
     * Window and coupon ids are set after the chained constructor has filled the common fields.
     */
    public RechargeParam(PayType payType, String paymentType, long rechargePlanId, long packageId, int payAmount, int credits, int creditsGift, int windowId, int userRechargeCouponId) {
        this(payType, paymentType, rechargePlanId, packageId, payAmount, credits, creditsGift);
        this.windowId = windowId;
        this.userRechargeCouponId = userRechargeCouponId;
    }

    public RechargeParam(PayType payType, String paymentType, long rechargePlanId, long packageId, int payAmount, int credits, int creditsGift) {
        this.mPayType = payType;
        this.paymentType = paymentType;
        this.rechargePlanId = rechargePlanId;
        this.packageId = packageId;
        this.payAmount = payAmount;
        this.credits = credits;
        this.creditsGift = creditsGift;
    }

    /**
     * With this constructor userRechargeCouponId keeps its default of 0.
     */
    public RechargeParam(PayType payType, String paymentType, long rechargePlanId, long packageId, int payAmount, int credits, int creditsGift, int windowId) {
        this(payType, paymentType, rechargePlanId, packageId, payAmount, credits, creditsGift);
        this.windowId = windowId;
    }

    public PayType getPayType() {
        return mPayType;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public long getRechargePlanId() {
        return rechargePlanId;
    }

    public long getPackageId() {
        return packageId;
    }

    public int getPayAmount() {
        return payAmount;
    }

    public int getCredits() {
        return credits;
    }

    public int getCreditsGift() {
        return creditsGift;
    }

    public int getWindowId() {
        return windowId;
    }
}
