/*
 * Shares a web page link into a WeChat chat through the WeChat OpenSDK. getInstance(Context)
 * registers the app once: it reads the app ID from manifest meta-data, creates the IWXAPI, and
 * adds a receiver that registers again on WeChat's refresh broadcast. getInstance() without a
 * context skips all of this, and shareToWx throws if registration never happened.
 */
package com.mirenor.client.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.obmevel.android.common.log.LOG;
import com.obmevel.android.common.utils.AMetaUtils;
import com.obmevel.android.common.utils.ObjUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxHelper {

    private static final String TAG = "WxHelper";

    /**
     * Stays null until registration succeeds, and is replaced each time the refresh broadcast
     * arrives.
     */
    private IWXAPI mWxApi;

    private WxHelper() {
    }

    public static WxHelper getInstance() {
        return Holder.INSTANCE;
    }

    public static WxHelper getInstance(Context ctx) {
        Holder.INSTANCE.checkInit(ctx);
        return Holder.INSTANCE;
    }

    /**
     * synchronized so that concurrent first calls do not both register. A failure is only logged,
     * which leaves mWxApi null, so the next getInstance(Context) tries again.
     */
    private synchronized void checkInit(Context ctx) {
        if (mWxApi == null) {
            try {
                // register app to wx
                registerAppToWx(ctx);
            } catch (Exception e) {
                LOG.e(TAG, "register app to wx failed: e=" + e, e);
            }
        }
    }

    /**
     * Throws if registration never succeeded or WeChat is not installed. Otherwise it sends the
     * URL with a fixed title and description and no thumbnail.
     */
    public void shareToWx(String url) throws Exception {
        if (mWxApi == null) {
            throw new Exception("application not register");
        }
        if (!mWxApi.isWXAppInstalled()) {
            throw new Exception("微信未安装");
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "刮红包，领大奖";//在这里修改分享的title
        msg.description = "每天刮刮乐。天天拿现金。快来一起刮红包吧！";//在这里修改分享的内容
        msg.thumbData = null;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        String mTransaction;
        mTransaction = String.valueOf(SystemClock.elapsedRealtime()); // transaction字段用于唯一标识一个请求,这里用系统时间代替
        req.transaction = mTransaction;//mTransaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;//SendMessageToWX.Req.WXSceneSession表示分享微信好友
        mWxApi.sendReq(req);
    }

    /**
     * If reading the ID throws, nothing is created or registered. The receiver captures wxAppId,
     * so a refresh registers with the same ID without reading the manifest again.
     */
    private void registerAppToWx(Context context) throws Exception {
        // get wechat app ID
        final String wxAppId = getWxAppId(context);
        LOG.i(TAG, "register app to wx: appid=" + wxAppId);

        // register
        mWxApi = registerAppToWx(context, wxAppId);

        // register broadcast
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    mWxApi = registerAppToWx(context, wxAppId);
                } catch (Throwable e) {
                    LOG.e(TAG, "register app to wx failed: appid=" + wxAppId + ", e=" + e);
                }
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    private IWXAPI registerAppToWx(Context context, String appId) {
        // The third argument, true, makes the SDK check the app signature.
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
        return api;
    }

    private String getWxAppId(Context ctx) throws Exception {
        // The empty default means a missing meta-data entry fails the empty check below, which
        // then throws.
        String appId = AMetaUtils.getMetaAsString(ctx, "JADX_WXAPPID", "");
        if (ObjUtils.empty(appId)) {
            throw new Exception("wechat app ID not found, please config 'JADX_WXAPPID' in 'AndroidManifest.xml'");
        }

        return appId;
    }

    private static class Holder {

        private static final WxHelper INSTANCE = new WxHelper();
    }
}
