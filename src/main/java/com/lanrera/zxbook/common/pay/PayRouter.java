/*
 * Turns a payment request into a call on the payment library. The singleton constructor registers
 * the WeChat handler, but only when this build supports it, and always registers the Alipay
 * handler. Each registration records the handler's own type string in handlerTypes and adds the
 * handler to PayManager. pay() uses the enum to pick that string and to parse the raw payParams
 * into the matching PayParams. It then pays from whichever activity is on top.
 */
package com.lanrera.zxbook.common.pay;

import android.app.Activity;

import com.google.gson.Gson;
import com.lanrera.android.pay.PayException;
import com.lanrera.android.pay.PayHandler;
import com.lanrera.android.pay.PayManager;
import com.lanrera.android.pay.PayParams;
import com.lanrera.android.pay.ali.AliPayHandler;
import com.lanrera.android.pay.ali.AliPayParams;
import com.lanrera.android.pay.wx.WxPayHandler;
import com.lanrera.android.pay.wx.WxPayParams;
import com.lanrera.zxbook.user.recharge.OrderBean;
import com.lanrera.zxbook.utils.ActivityManager2;

import java.util.HashMap;
import java.util.Map;

public class PayRouter {
    /**
     * Eagerly created, so handler registration runs once when the class is first used.
     */
    private static final PayRouter INSTANCE = new PayRouter();
    /**
     * Filled only by registerHandler; HW and VIVO are never registered here, so pay() rejects them
     * in its default branch.
     */
    private Map<PayType, String> handlerTypes = new HashMap<>();
    private Gson gson = new Gson();

    public static PayRouter getInstance() {
        return INSTANCE;
    }

    private PayRouter() {
        if (PayType.supportWechatPay()) {
            registerHandler(PayType.WX, WxPayHandler.getInstance());
        }
        registerHandler(PayType.ALI, new AliPayHandler());
    }

    /**
     * The enum key is mapped to the type string the handler reports, and pay() later passes that
     * string to PayManager to select this same handler.
     */
    public void registerHandler(PayType payType, PayHandler payHandler) {
        handlerTypes.put(payType, payHandler.getPayType());
        PayManager.getInstance().addHandler(payHandler);
    }

    /**
     * Returns whatever PayManager.pay reports. It throws PayException for unsupported types, and
     * it checks WeChat support again because handlerTypes has no WX entry in builds without it.
     */
    public boolean pay(PayType payType, String payParams) throws PayException {
        String type = handlerTypes.get(payType);
        PayParams params;
        switch (payType) {
            case WX:
                if (!PayType.supportWechatPay()) {
                    throw new PayException("不支持该支付类型");
                }
                // WeChat params arrive as JSON; each field of the parsed WXQueryBean is copied in
                // order into WxPayParams, with an empty string as the last argument.
                OrderBean.WXQueryBean wxParams = gson.fromJson(payParams, OrderBean.WXQueryBean.class);
                params = new WxPayParams(wxParams.appid, wxParams.partnerid, wxParams.prepayid, wxParams.noncestr, wxParams.timestamp, wxParams.packageX, wxParams.sign, "");
                break;
            case ALI:
                // Alipay takes the raw payParams string unparsed.
                params = new AliPayParams(payParams);
                break;
            default:
                throw new PayException("不支持该支付类型");
        }
        // The payment UI is launched from the current top activity, so pay() should run while an
        // activity of this app is in front.
        Activity activity = ActivityManager2.getInstance().getTopActivity();
        return PayManager.getInstance().pay(activity, type, params);
    }
}
