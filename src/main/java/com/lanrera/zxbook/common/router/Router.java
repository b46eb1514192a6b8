/*
 * Routes deep-link URIs to screens. handleIntent pulls a Uri from an intent, and handleUri reports
 * its jump source once. Web links open in WebViewActivity, links for another host go to other
 * apps, and in-app links wait behind SplashActivity or LaunchActivity until MainActivity exists.
 * dispatchUri then matches the URI path against the RouteTarget set built in the static block,
 * falling back to an ACTION_VIEW intent. buildUri makes the lanrera-scheme links this class treats
 * as in-app.
 */
package com.lanrera.zxbook.common.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.LaunchActivity;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.base.arch.WebViewActivity;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.router.booklist.AdTaskUriHandler;
import com.lanrera.zxbook.common.router.booklist.BindAccountUriHandler;
import com.lanrera.zxbook.common.router.booklist.BookDetailUriHandler;
import com.lanrera.zxbook.common.router.booklist.BookListRouter;
import com.lanrera.zxbook.common.router.booklist.BookListUriHandler;
import com.lanrera.zxbook.common.router.booklist.BookStoreUriHandler;
import com.lanrera.zxbook.common.router.booklist.BookshelfUriHandler;
import com.lanrera.zxbook.common.router.booklist.CatalogUriHandler;
import com.lanrera.zxbook.common.router.booklist.CoinRechargeFullScreenUriHandler;
import com.lanrera.zxbook.common.router.booklist.CoinRechargeUriHandler;
import com.lanrera.zxbook.common.router.booklist.ConditionQueryUriHandler;
import com.lanrera.zxbook.common.router.booklist.DiscountListUriHandler;
import com.lanrera.zxbook.common.router.booklist.DownloadUriHandler;
import com.lanrera.zxbook.common.router.booklist.FeaturedUriHandler;
import com.lanrera.zxbook.common.router.booklist.FeedbackChatUriHandler;
import com.lanrera.zxbook.common.router.booklist.FreeUriHandler;
import com.lanrera.zxbook.common.router.booklist.ListPageUriHandler;
import com.lanrera.zxbook.common.router.booklist.MainUriHandler;
import com.lanrera.zxbook.common.router.booklist.MemoryDumpUriHandler;
import com.lanrera.zxbook.common.router.booklist.OpenHistoryUriHandler;
import com.lanrera.zxbook.common.router.booklist.PagePayUriHandler;
import com.lanrera.zxbook.common.router.booklist.PartnerWebsiteUriHandler;
import com.lanrera.zxbook.common.router.booklist.RankListUriHandler;
import com.lanrera.zxbook.common.router.booklist.ReaderUriHandler;
import com.lanrera.zxbook.common.router.booklist.RewardVideoUriHandler;
import com.lanrera.zxbook.common.router.booklist.SearchUriHandler;
import com.lanrera.zxbook.common.router.booklist.UserCenterUriHandler;
import com.lanrera.zxbook.common.router.booklist.WebsiteCallbackUriHandler;
import com.lanrera.zxbook.common.router.booklist.WebsiteUriHandler;
import com.lanrera.zxbook.common.router.booklist.WelfareUriHandler;
import com.lanrera.zxbook.reader.ReaderJumpHelper;
import com.lanrera.zxbook.splash.SplashActivity;
import com.lanrera.zxbook.utils.ActivityManager2;
import com.lanrera.zxbook.utils.FeatureFlags;

import java.util.HashSet;
import java.util.Set;

public class Router {
    /**
     * A HashSet has no iteration order, so each routePath must be unique; with duplicates, which
     * handler dispatchUri picks is undetermined.
     */
    private static Set<RouteTarget> handlers = new HashSet<>();

    static {
        handlers.add(new MainUriHandler());
        handlers.add(new ReaderUriHandler());
        handlers.add(new CatalogUriHandler());
        handlers.add(new SearchUriHandler());
        handlers.add(new BookDetailUriHandler());
        handlers.add(new FeaturedUriHandler());
        handlers.add(new UserCenterUriHandler());
        handlers.add(new WebsiteUriHandler());
        handlers.add(new RankListUriHandler());
        handlers.add(new ConditionQueryUriHandler());
        handlers.add(new BookListUriHandler());
        handlers.add(new ListPageUriHandler());
        handlers.add(new BookStoreUriHandler());
        handlers.add(new DiscountListUriHandler());
        handlers.add(new BookListRouter());
        handlers.add(new OpenHistoryUriHandler());
        handlers.add(new BookshelfUriHandler());
        handlers.add(new WelfareUriHandler());
        handlers.add(new CoinRechargeUriHandler());
        handlers.add(new CoinRechargeFullScreenUriHandler());
        handlers.add(new PagePayUriHandler());
        handlers.add(new FreeUriHandler());
        handlers.add(new RewardVideoUriHandler());
        handlers.add(new BindAccountUriHandler());
        handlers.add(new FeedbackChatUriHandler());
        handlers.add(new DownloadUriHandler());
        handlers.add(new MemoryDumpUriHandler());
        handlers.add(new AdTaskUriHandler());
        handlers.add(new PartnerWebsiteUriHandler());
        handlers.add(new WebsiteCallbackUriHandler());
    }

    /**
     * Returns false for a null intent, or when neither getData nor the "_URI_" extra yields a Uri;
     * getData wins when both are present.
     */
    public static boolean handleIntent(Context context, Intent intent) {
        Logger.i("Router", "handleIntent: intent = " + intent);
        if (intent == null) {
            Logger.e("Router", "handleIntent: intent = null");
            return false;
        }
        Uri data = intent.getData();
        if (data == null && intent.getStringExtra("_URI_") != null) {
            // fall back to the uri passed as an extra
            data = Uri.parse(intent.getStringExtra("_URI_"));
        }

        return handleUri(context, data);
    }

    /**
     * Returns true once the URI is handed on, including when it is only queued behind a splash or
     * launch screen, and false for a null URI or a failed external start.
     */
    public static boolean handleUri(Context context, Uri uri) {
        Logger.i("Router", "handleUri: data = " + uri);
        if (uri == null) {
            Logger.e("Router", "handleIntent: data = null");
            return false;
        }
        // 上报跳转来源
        String source = uri.getQueryParameter("source");
        // source and type come from the URI as received, before any rewriting below, and
        // isFreeAccess uses them later.
        String type = uri.getQueryParameter("type");
        boolean hasExpose = uri.getBooleanQueryParameter("_hasExpose", false);
        // The jump is reported only once per URI: appending _hasExpose=true means that if this
        // same URI reaches handleUri again, it is not counted twice.
        if (!hasExpose) {
            String path = uri.getPath();
            String host = uri.getHost();
            String pkgName = context.getPackageName();
            StatsUtils.trackJumpSource(path, source, type, pkgName, host);
            uri = uri.buildUpon().appendQueryParameter("_hasExpose", Boolean.TRUE.toString()).build();
        }

        String scheme = uri.getScheme();
        // Web links bypass every host check and the MainActivity check, and open directly in the
        // in-app web view.
        if ("http".equals(scheme) || "https".equals(scheme)) {
            WebViewActivity.start(context, uri.toString(), null);
            return true;
        }

        if (!"packageName".equals(uri.getHost()) && !context.getPackageName().equals(uri.getHost())) {
            // When this helper handles the link by going to the app market, routing stops and
            // reports success.
            if (ReaderJumpHelper.goToMarketIfNotInstalled(context)) {
                return true;
            }

            // In SDK builds an external /reader link gains type=reader_default, so the URI then
            // carries two type values.
            if (BuildFlags.isSdkBuild && "/reader".equals(uri.getPath())) {
                uri = uri.buildUpon().appendQueryParameter("type", "reader_default").build();
            }
            // open other apps
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            // startActivity failures, such as no activity for the URI, are logged and return false
            // rather than propagating.
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                Logger.w("Router", "startActivity exception : " + e.toString());
                return false;
            }
        }

        // change authority to target activity
        uri = uri.buildUpon().authority(context.getPackageName()).build();
        // Whether MainActivity is alive decides between dispatching now and first passing through
        // a startup screen.
        boolean hasMainTop = ActivityManager2.getInstance().hasActivity(MainActivity.class);
        Logger.d("Router", "MainActivity has " + (hasMainTop ? "" : "not ") + "started");
        if (!hasMainTop) {
            //没有启动过mainActivity走闪屏页
            if (BuildFlags.isSdkBuild) {
                // In SDK builds test mode dispatches at once; otherwise LaunchActivity receives
                // the rewritten URI, including _hasExpose=true.
                if (FeatureFlags.isTestMode()) {
                    dispatchUri(context, uri);
                } else {
                    LaunchActivity.startWithUri(context, uri);
                }
            } else {
                // Free-access links skip the splash screen; the background time is reset to zero
                // before dispatching.
                if (isFreeAccess(type, source)) {
                    ActivityManager2.getInstance().setBackgroundTime(0L);
                    return dispatchUri(context, uri);
                }
                // start SplashActivity first
                SplashActivity.start(context, uri);
            }
            // True here means only that the URI was handed to a startup screen, not that it was
            // dispatched.
            return true;
        }

        //进程已经启动了
        return dispatchUri(context, uri);
    }

    /**
     * For example, type "sdk" or source "card" is free access, while type "vip" with source "push"
     * is not; a null type or source simply fails its test.
     */
    private static boolean isFreeAccess(String type, String source) {
        if (!TextUtils.isEmpty(type) && (type.equals("sdk") || type.equals("sdk_bill_free_read") || type.equals("reader_default"))) {
            return true;
        }

        if (TextUtils.equals(source, "card")) {
            return true;
        }
        return false;
    }

    /**
     * Only handleUri calls this, after the authority has been rewritten to the package name.
     */
    private static boolean dispatchUri(Context context, Uri uri) {
        String path = uri.getPath();
        String scheme = uri.getScheme();
        //直接打开第三方页面
        if ("http".equals(scheme) || "https".equals(scheme)) {
            WebViewActivity.start(context, uri.toString(), null);
            return true;
        }

        // Matching compares the full path exactly, so "/reader" does not match "/reader/"; the
        // first matching handler opens the URI.
        if (TextUtils.equals("lanrera", scheme) && !TextUtils.isEmpty(path)) {
            for (RouteTarget handler : handlers) {
                if (path.equals(handler.routePath())) {
                    handler.open(context, uri);
                    return true;
                }
            }
        }
        // An unmatched path, or a non-lanrera scheme, falls back to an ACTION_VIEW intent; if
        // nothing handles it, the error is logged and false is returned.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            context.startActivity(intent);
            return true;
        } catch (Exception ex) {
            Logger.e("Router", "handleUri error: data = " + uri);
            return false;
        }
    }

    /**
     * Uses the application context's package name as authority, which handleUri accepts as in-app.
     */
    public static Uri.Builder buildUri(String path) {
        return buildUri(path, AppUtils.getContext().getPackageName());
    }

    public static Uri.Builder buildUri(String path, String authority) {
        return new Uri.Builder().scheme("lanrera").authority(authority).path(path);
    }

}
