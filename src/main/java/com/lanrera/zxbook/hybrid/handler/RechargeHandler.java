/*
 * Bridges recharge and payment requests from a web page to the native purchase flow and reports
 * success or failure back through the page's callback. recharge parses a JSON RechargeParam, fills
 * in its PayType and hands it to PurchaseManager. pay sends a raw query string to PayRouter on an
 * io thread. Both dispatch a recharge_success or recharge_error stats event tagged
 * recharge_webview_welfare_sign before answering. useCoupon closes the current activity and opens
 * RechargePlanActivity with the coupon, and every subscription shares one CompositeDisposable that
 * onDestroy disposes.
 */
package com.lanrera.zxbook.hybrid.handler;


import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.CallBack;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.pay.PayRouter;
import com.lanrera.zxbook.common.pay.PayType;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.RechargeParam;
import com.lanrera.zxbook.user.recharge.RechargePlanActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class RechargeHandler extends BaseUrlHandler {

    private static final String TAG = "RechargeHandler";

    private CompositeDisposable disposables = new CompositeDisposable();

    @HandlerMethod
    public void recharge(@Parameter("rechargeParam") String rechargeParamJson, @CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        // When parsing yields null, the else branch answers false and no purchase is started.
        RechargeParam rechargeParam = JsonUtil.fromJson(rechargeParamJson, RechargeParam.class);
        if (rechargeParam != null) {
            // mPayType is set from the parsed payment type before PurchaseManager receives the
            // parameter.
            rechargeParam.mPayType = PayType.from(rechargeParam.getPaymentType());
            disposables.add(PurchaseManager.getInstance().recharge(rechargeParam)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(success -> {
                        Map<String, String> params = new HashMap<>();
                        params.put("pay_type", String.valueOf(rechargeParam.getPayType()));
                        StatsUtils.dispatchEvent("recharge_success", "recharge_webview_welfare_sign", params);
                        // The callback may be null, so every answer in this class is guarded by a
                        // null check.
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }, th -> {
                        Map<String, String> params = new HashMap<>();
                        // th.getMessage() can be null; HashMap accepts a null value, so the error
                        // event is still sent.
                        params.put("error_message", th.getMessage());
                        params.put("pay_type", String.valueOf(rechargeParam.getPayType()));
                        StatsUtils.dispatchEvent("recharge_error", "recharge_webview_welfare_sign", params);
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }));
        } else {
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    @HandlerMethod
    public void pay(@Parameter("payType") String payTypeStr, @Parameter("queryContent") final String queryContent, @CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        // Any payTypeStr other than exactly the ALI pay type string, null included, selects
        // PayType.WX.
        final PayType payType = PayType.ALI.getPayType().equals(payTypeStr) ? PayType.ALI : PayType.WX;
        // Observable.just(true) only serves to trigger the map, and its Boolean is ignored.
        // Because subscribeOn applies to the whole upstream, PayRouter.pay inside map runs on an
        // io thread even though observeOn is written first; results arrive on the main thread.
        disposables.add(Observable.just(true)
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        return PayRouter.getInstance().pay(payType, queryContent);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        success -> {
                            // Uses the same event names and source tag as recharge, so both entry
                            // points are counted under one event.
                            Map<String, String> params = new HashMap<>();
                            params.put("pay_type", String.valueOf(payType.getPayType()));
                            StatsUtils.dispatchEvent("recharge_success", "recharge_webview_welfare_sign", params);
                            setResult(callback, true);
                        },
                        th -> {
                            Map<String, String> params = new HashMap<>();
                            params.put("error_message", th.getMessage());
                            params.put("pay_type", payType.getPayType());
                            StatsUtils.dispatchEvent("recharge_error", "recharge_webview_welfare_sign", params);
                            setResult(callback, false);
                        }));
    }

    /**
     * Null-safe answer helper used by pay; recharge inlines the same check.
     */
    private void setResult(HandlerMethodInfo.InvokeWebCallback callback, boolean success) {
        if (callback != null) {
            callback.onResult(success);
        }
    }

    @HandlerMethod
    public void useCoupon(@Parameter("type") String type, @Parameter("coupon") String coupon) {
        Logger.d(TAG, "useCoupon  type = " + type + "\n " + coupon);
        // mActivity is finished before the plan screen is launched from it; finish only schedules
        // the close, so the activity still works as the launch context.
        mActivity.finish();
        // "dialog" selects the dialog form; any other value, null included, opens the full
        // RechargePlanActivity with the coupon.
        if ("dialog".equals(type)) {
            RechargePlanActivity.startDialogFromContext(mActivity, 8, coupon);
        } else {
            RechargePlanActivity.startWithCoupon(mActivity, 8, coupon);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any recharge or pay still running, so their callbacks and stats events do not
        // fire after destruction.
        disposables.dispose();
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.hybrid.handler.RechargeHandler";
    }
}
