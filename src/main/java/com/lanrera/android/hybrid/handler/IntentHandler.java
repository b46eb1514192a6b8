/*
 * Lets the web page launch Android components from intent URI strings: start activities,
 * optionally for a result or with extra task parameters, start services, and send global or local
 * broadcasts. All work is delegated to IntentUtils with mActivity, and the boolean results go back
 * to the page unchanged. handleIntentUriJson is the one entry that takes JSON. It turns the JSON
 * into an IntentUriBean and passes that, together with mWebView, to IntentUtils.
 */
package com.lanrera.android.hybrid.handler;

import com.google.gson.Gson;
import com.lanrera.android.hybrid.data.IntentUriBean;
import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.android.hybrid.utils.IntentUtils;

public class IntentHandler extends BaseUrlHandler {
    @Override
    public final String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.IntentHandler";
    }

    @HandlerMethod
    public void handleIntentUriJson(@Parameter("intentUriJson") String intentUriJson) {
        IntentUriBean intentUriBean = null;
        try {
            // Malformed JSON is only logged and leaves intentUriBean null. The call below still
            // runs, so in that case IntentUtils receives null.
            intentUriBean = new Gson().fromJson(intentUriJson, IntentUriBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        IntentUtils.handleIntentBean(mActivity, mWebView, intentUriBean);
    }

    @HandlerMethod
    public boolean sendBroadcast(@Parameter("intentUri") String intentUri) {
        return IntentUtils.sendBroadcast(mActivity, intentUri);
    }

    @HandlerMethod
    public boolean sendLocalBroadcast(@Parameter("intentUri") String intentUri) {
        return IntentUtils.sendLocalBroadcast(mActivity, intentUri);
    }

    @HandlerMethod
    public boolean startActivity(@Parameter("intentUri") String intentUri) {
        return IntentUtils.startActivity(mActivity, intentUri);
    }

    @HandlerMethod
    public boolean startActivityForResult(@Parameter("intentUri") String intentUri, @Parameter("requestCode") int requestCode) {
        // The requestCode chosen by the page is passed on unchanged.
        return IntentUtils.startActivityForResultUrl(mActivity, intentUri, requestCode);
    }

    @HandlerMethod
    public boolean startService(@Parameter("intentUri") String intentUri) {
        return IntentUtils.startService(mActivity, intentUri);
    }

    @HandlerMethod
    public boolean startTaskActivity(@Parameter("intentUri") String intentUri,
                                     @Parameter("compaignType") int compaignType,
                                     @Parameter("compaignParam") String compaignParam,
                                     @Parameter("actionType") int actionType) {
        // The compaign values and actionType are forwarded untouched alongside the URI.
        return IntentUtils.startActivityWithParams(mActivity, intentUri, compaignType, compaignParam, actionType);
    }
}
