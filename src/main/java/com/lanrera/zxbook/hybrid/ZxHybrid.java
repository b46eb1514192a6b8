/*
 * Hybrid web container for the app. When the WebView is configured it runs the base setup,
 * registers the app's URL handlers and event handlers, and hands file downloads to an outside app
 * through an ACTION_VIEW intent instead of the WebView. It supplies ZXHybridExtraView as the
 * loading and error overlay. It also acts as the stats sink for UsageStatsUrlHandler, forwarding
 * each callback unchanged to StatsUtils.
 */
package com.lanrera.zxbook.hybrid;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.lanrera.android.hybrid.Hybrid;
import com.lanrera.android.hybrid.HybridExtraView;
import com.lanrera.android.hybrid.handler.UsageStatsUrlHandler;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.hybrid.event.CallbackEvent;
import com.lanrera.zxbook.hybrid.event.PartnerWebsiteEvent;
import com.lanrera.zxbook.hybrid.event.RechargeEvent;
import com.lanrera.zxbook.hybrid.event.RewardVideoEvent;
import com.lanrera.zxbook.hybrid.event.ShareEvent;
import com.lanrera.zxbook.hybrid.event.UserEvent;
import com.lanrera.zxbook.hybrid.event.WelfareEvent;
import com.lanrera.zxbook.hybrid.handler.AccountUrlHandler;
import com.lanrera.zxbook.hybrid.handler.BookShelfHandler;
import com.lanrera.zxbook.hybrid.handler.CommonHeaderInfoHandler;
import com.lanrera.zxbook.hybrid.handler.ReaderHandler;
import com.lanrera.zxbook.hybrid.handler.RechargeHandler;
import com.lanrera.zxbook.hybrid.handler.RedPointUrlHandler;
import com.lanrera.zxbook.hybrid.handler.RefreshAwardInfoHandler;
import com.lanrera.zxbook.hybrid.handler.RewardVideoConfigHandler;
import com.lanrera.zxbook.hybrid.handler.ShareUrlHandler;
import com.lanrera.zxbook.hybrid.handler.SigninRefreshHandler;
import com.lanrera.zxbook.hybrid.handler.TaskHandler;
import com.lanrera.zxbook.hybrid.handler.WithdrawalAuthUrlHandler;
import com.lanrera.zxbook.hybrid.handler.WithdrawalUrlHandler;
import com.lanrera.zxbook.hybrid.handler.ZXAppInfoUrlHandler;
import com.lanrera.zxbook.hybrid.handler.ZxIntentHandler;

import java.util.Map;

public class ZxHybrid extends Hybrid implements UsageStatsUrlHandler.Stats {
    private static final String TAG = "ZxHybrid";

    /**
     * The two constructors differ only in whether an app id is passed on to the base class.
     */
    public ZxHybrid(Activity activity, String appId, WebView webView) {
        super(activity, appId, webView);
    }

    public ZxHybrid(Activity activity, WebView webView) {
        super(activity, webView);
    }

    @Override
    public void configWebView(int textZoom, boolean mobilePage, boolean responseToScreenSize) {
        // Base configuration runs before any handler is registered or the download listener is
        // set.
        super.configWebView(textZoom, mobilePage, responseToScreenSize);

        // url handler
        registerUrlHandler(new AccountUrlHandler());
        registerUrlHandler(new SigninRefreshHandler());
        // This instance is passed as the stats sink, so page stats reach the onEvent and onPage
        // methods below.
        registerUrlHandler(new UsageStatsUrlHandler(this));
        registerUrlHandler(new CommonHeaderInfoHandler());
        //注册奖励视频配置信息的handler
        registerUrlHandler(new RewardVideoConfigHandler());
        //注册书籍阅读的handler
        registerUrlHandler(new ReaderHandler());
        //注册书架的handler
        registerUrlHandler(new BookShelfHandler());
        //注册应用跳转的handler
        registerUrlHandler(new ZxIntentHandler());
        //注册app信息获取的handler
        registerUrlHandler(new ZXAppInfoUrlHandler());
        //任务相关 handler
        registerUrlHandler(new TaskHandler());
        //刷新奖励信息
        registerUrlHandler(new RefreshAwardInfoHandler());
        //注册分享的handler
        registerUrlHandler(new ShareUrlHandler());
        //注册提现授权的handler
        registerUrlHandler(new WithdrawalAuthUrlHandler());
        //注册小红点内容
        registerUrlHandler(new RedPointUrlHandler());
        registerUrlHandler(new WithdrawalUrlHandler());
        registerUrlHandler(new RechargeHandler());
        // event handler
        registerEvent(new RewardVideoEvent());
        registerEvent(new RechargeEvent());
        registerEvent(new CallbackEvent());
        registerEvent(new WelfareEvent());
        registerEvent(new PartnerWebsiteEvent());
        registerEvent(new UserEvent());
        registerEvent(new ShareEvent());

        //添加页面下载的监听，交给外部应用处理下载链接
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Logger.d(TAG, "onDownloadStart() called with: url = [" + url + "], userAgent = [" +
                        userAgent + "], contentDisposition = [" + contentDisposition + "], mimetype = [" + mimetype +
                        "], contentLength = [" + contentLength + "]");
                // The attempt is recorded before the intent is sent, so it is counted even when no
                // app can open the URL.
                StatsUtils.trackWebDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
                // The file is not fetched here; for example an https link goes to whichever app
                // handles viewing it, and the WebView stays on its page.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // startActivity throws ActivityNotFoundException when no installed app can handle
                // the URI; it is caught and logged here.
                try {
                    mActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.d(TAG, "onDownloadStart() no activity to handle url = [" + url + "]");
                }
            }
        });
    }

    @Override
    protected HybridExtraView createExtraView(Context context) {
        // Used for the loading and error states of each hybrid page.
        return new ZXHybridExtraView(context);
    }

    @Override
    public void onEvent(String pageId, String eventId, Map<String, String> map) {
        StatsUtils.dispatchEvent(pageId, eventId, map);
    }

    @Override
    public void onEventRealtime(String pageId, String eventId, Map<String, String> map) {
        StatsUtils.dispatchEventRealtime(pageId, eventId, map);
    }

    @Override
    public void onEventValue(String pageId, String eventId, Map<String, String> map, int i) {
        // The trailing int is passed through as given.
        StatsUtils.dispatchEventValue(pageId, eventId, map, i);
    }

    @Override
    public void onPageStart(String pageId) {
        StatsUtils.dispatchPageStart(pageId);
    }

    @Override
    public void onPageStop(String pageId) {
        // Page start and stop are forwarded separately, so StatsUtils receives them in the order
        // the page reports them.
        StatsUtils.dispatchPageStop(pageId);
    }

}
