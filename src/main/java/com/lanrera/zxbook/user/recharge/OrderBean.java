/*
 * Plain data holder for a created order, with the WeChat pay fields in a nested class.
 */
package com.lanrera.zxbook.user.recharge;

import com.google.gson.annotations.SerializedName;

/**
 * A recharge order the server created; queryContent is what the pay channel is handed (the
 * Alipay order string, or WXQueryBean as JSON).
 */
public class OrderBean {
    public String orderId;
    public String queryContent;

    public static class WXQueryBean {
        public String appid;
        public String partnerid;
        public String prepayid;
        public String noncestr;
        public String timestamp;
        /**
         * package is a Java keyword, so the field is named packageX and Gson maps the JSON key
         * onto it.
         */
        @SerializedName("package")
        public String packageX;
        public String sign;
    }
}
