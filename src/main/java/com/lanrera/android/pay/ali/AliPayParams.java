/*
 * Carries the Alipay order string, which is passed unchanged to PayTask.payV2.
 */
package com.lanrera.android.pay.ali;

import com.lanrera.android.pay.PayParams;

public class AliPayParams implements PayParams {

    private String orderInfo;

    public AliPayParams(String orderInfo) {

        this.orderInfo = orderInfo;
    }

    public String getOrderInfo() {
        return orderInfo;
    }
}
