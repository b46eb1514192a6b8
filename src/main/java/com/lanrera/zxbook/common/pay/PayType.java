/*
 * Lists the payment channels, each tied to the wire string used by the server and payment library.
 * It also decides which channels a build may offer from BuildFlags. from() maps a string back to a
 * channel and falls back to WeChat or Alipay.
 */
package com.lanrera.zxbook.common.pay;

import com.lanrera.zxbook.common.BuildFlags;

public enum PayType {
    WX("wxpay"), ALI("alipay"), HW("huawei_pay"), VIVO("vivo_pay");

    public static final String PKG_ALIPAY = "com.eg.android.AlipayGphone";
    public static final String PKG_WX = "com.tencent.mm";
    String mPayType;

    PayType(String payType) {
        mPayType = payType;
    }

    /**
     * Unknown strings fall back: "unionpay" yields WX when WeChat pay is supported, else ALI. A
     * null argument throws NullPointerException from the string switch.
     */
    public static PayType from(String payType) {
        switch (payType) {
            case "wxpay":
                return WX;
            case "alipay":
                return ALI;
            case "huawei_pay":
                return HW;
            case "vivo_pay":
                return VIVO;
        }
        if (supportWechatPay()) {
            return WX;
        }
        return ALI;
    }

    public String getPayType() {
        return mPayType;
    }

    /**
     * False in both the news-weather and weather builds, while supportPhone and supportMZ are
     * false only in the weather build.
     */
    public static boolean supportWechatPay() {
        return !BuildFlags.isNewsWeather && !BuildFlags.isWeather;
    }

    public static boolean supportPhone() {
        return !BuildFlags.isWeather;
    }

    public static boolean supportMZ() {
        return !BuildFlags.isWeather;
    }
}
