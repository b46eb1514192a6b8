/*
 * Blocking WeChat payment channel built around one shared BlockHandler. handlePay, reached through
 * PayManager, opens WxPayActivity through a TransferActivityStarter and waits until another thread
 * calls onResp or cancelPay. WxPayActivity.onCreate then calls sendPayRequest, and responses reach
 * onResp through handleIntent2. Both IWXAPI calls use the appId field stored by setAppId, not the
 * app id carried in the params.
 */
package com.lanrera.android.pay.wx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.pay.BlockHandler;
import com.lanrera.android.pay.PayException;
import com.lanrera.android.pay.PayHandler;
import com.lanrera.android.pay.TransferActivityStarter;

public class WxPayHandler implements IWXAPIEventHandler, PayHandler<WxPayParams> {

    public static final String PAY_TYPE = "WxPayHandler";
    private static final WxPayHandler INSTANCE = new WxPayHandler();

    /**
     * One instance serves all payments, so a second handlePay made while one is pending waits for
     * the same outcome.
     */
    private BlockHandler<PayException, Boolean> blockHandler = new BlockHandler<>();
    private String appId;

    private WxPayHandler(){

    }

    public static WxPayHandler getInstance(){
        return INSTANCE;
    }

    void sendPayRequest(final Activity activity, WxPayParams payParams){
        PayReq payReq = new PayReq();
        payReq.appId = payParams.getAppId();
        payReq.partnerId = payParams.getPartnerId();
        payReq.prepayId = payParams.getPrepayId();
        payReq.nonceStr = payParams.getNonceStr();
        payReq.timeStamp = payParams.getTimeStamp();
        payReq.packageValue = payParams.getPackageValue();
        payReq.sign = payParams.getSign();
        payReq.extData = payParams.getExtData();

        // A new API object is created for each request and each incoming intent, every one with
        // the same stored appId.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, appId);
        wxApi.registerApp(appId);
        wxApi.sendReq(payReq);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Logger.d("WxPayHandler", "onResp: baseResp = " + baseResp);
        // ERR_OK resolves handle with true and ERR_USER_CANCEL resolves it as a cancel. Any other
        // code, or a null response, resolves it as an error.
        if(baseResp != null && baseResp.errCode == BaseResp.ErrCode.ERR_OK){
            blockHandler.onSuccess(true);
        }else if(baseResp != null && baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
            blockHandler.onCancel(new PayException("cancel"));
        }else{
            String errorMsg = "";
            if(baseResp != null){
                // The message is errStr, or the code as a string when errStr is empty, so code -1
                // gives "-1". A null response gives an empty message.
                errorMsg = TextUtils.isEmpty(baseResp.errStr) ? String.valueOf(baseResp.errCode) : baseResp.errStr;
            }
            blockHandler.onError(new PayException(errorMsg));
        }
    }

    @Override
    public String getPayType() {
        return PAY_TYPE;
    }

    @Override
    public boolean handlePay(Activity activity, final WxPayParams wxPayParams) throws PayException {
        try {
            TransferActivityStarter starter = new TransferActivityStarter(activity) {
                @Override
                protected void start(Context context) {
                    WxPayActivity.start(context, wxPayParams);
                }
            };
            return blockHandler.handle(starter);
        } catch (Exception e) {
            throw new PayException(e);
        }
    }

    void handleIntent2(Activity activity, Intent intent){
        WXAPIFactory.createWXAPI(activity, appId).handleIntent(intent, this);
    }

    void cancelPay(){
        blockHandler.onCancel(new PayException("cancel"));
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }



}
