/*
 * Immutable carrier of the values the server's order supplies for a WeChat payment request, with
 * one getter per field.
 */
package com.lanrera.android.pay.wx;

import com.lanrera.android.pay.PayParams;

/**
 * The fields of WeChat's PayReq, as the server's order gives them.
 */
public class WxPayParams implements PayParams {

    private final String appId;
    private final String partnerId;
    private final String prepayId;
    private final String nonceStr;
    private final String timeStamp;
    private final String packageValue;
    private final String sign;
    private final String extData;

    /**
     * All eight parameters are strings, so the compiler won't catch two passed in the wrong order.
     * Callers must follow the order of the fields.
     */
    public WxPayParams(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp,
                       String packageValue, String sign, String extData) {
        this.appId = appId;
        this.partnerId = partnerId;
        this.prepayId = prepayId;
        this.nonceStr = nonceStr;
        this.timeStamp = timeStamp;
        this.packageValue = packageValue;
        this.sign = sign;
        this.extData = extData;
    }

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }

    public String getExtData() {
        return extData;
    }

    @Override
    public String toString() {
        // Prints only appId, partnerId and prepayId. The nonce, time stamp, package value, sign
        // and extData stay out of any log that prints this object.
        return "WxPayParams{appId='" + appId + "', partnerId='" + partnerId + "', prepayId='" + prepayId + "'}";
    }
}
