/*
 * Pays through the Alipay SDK's PayTask using a prepared order string, and turns the returned
 * status map into true or a PayException.
 */
package com.lanrera.android.pay.ali;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.pay.PayException;
import com.lanrera.android.pay.PayHandler;

import java.util.Map;

public class AliPayHandler implements PayHandler<AliPayParams> {

    private static final String TAG = "AliPayHandler";
    public static final String PAY_TYPE = "AliPayHandler";

    @Override
    public String getPayType() {
        return PAY_TYPE;
    }

    /**
     * Returns true or throws, never returns false. Only status 9000 succeeds, and 6001 raises
     * PayException("cancel"). Any other value, including a missing status, builds a message such
     * as "resultStatus = null, memo = null".
     */
    @Override
    public boolean handlePay(Activity activity, AliPayParams aliPayParams) throws PayException {
        Logger.d(TAG, "handlePay() called with: activity = [" + activity + "], aliPayParams = [" + aliPayParams + "]");

        PayTask aliPay = new PayTask(activity);
        // 调用支付接口
        String orderInfo = aliPayParams.getOrderInfo();
        boolean showInterceptResult = true;
        // The outcome comes back as a map from this call, and only its resultStatus and memo
        // entries are read.
        Map<String, String> result = aliPay.payV2(orderInfo, showInterceptResult);
        if(result == null){
            throw new PayException("result == null");
        }
        String status = result.get("resultStatus");
        if(TextUtils.equals(status, "9000")){
            return true;
        }else if(TextUtils.equals(status, "6001")){
            throw new PayException("cancel");
        }else{
            String memo = result.get("memo");
            throw new PayException("resultStatus = " + status + ", memo = " + memo);
        }
    }
}
