/*
 * Hosts a web page inside an Activity's WebView. configAll reads options from the launching Intent
 * and decides whether to create a loading overlay. It then applies WebView settings and clients,
 * styles the action bar and navigation bar, and loads the requested URL with the host scheme added
 * as a query parameter. handleUrl leaves web schemes to the WebView and sends dial, mail and other
 * links to outside activities. Resume and pause are forwarded to the WebView, and onDestroy tears
 * it down, after which the instance cannot be reused.
 */
package com.lanrera.android.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanrera.android.hybrid.app.WebSitePresenter;
import com.lanrera.android.hybrid.support.browser.BrowserSupport;
import com.lanrera.android.hybrid.support.theme.ThemeSupport;
import com.lanrera.android.hybrid.support.theme.actionbar.IActionBar;
import com.lanrera.android.hybrid.utils.IntentUtils;
import com.lanrera.android.hybrid.utils.StatusBarUtil;
import com.lanrera.android.hybrid.utils.WebViewUtils;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.PackageUtil;

public abstract class AbsHybrid implements IHybridLifeCycle {
    private static final String TAG = "AbsHybrid";
    protected final Activity mActivity;
    protected final WebView mWebView;

    /**
     * Schemes the WebView loads by itself; isNative compares against these case-insensitively, and
     * a null scheme matches none of them.
     */
    public static final String[] sNativeSchemas = new String[]{"http", "https",
            "about", "file", "filesystem", "content", "ws", "wss", "blob", "data", "ftp", "gopher", "javascript", "ucext"};

    /**
     * Fallback used when the constructor receives a null or empty scheme.
     */
    private static final String SCHEME = "lanrera";
    protected final String mScheme;
    private static final String KEY_FLAG = "____scheme____";

    /**
     * Kept in a field so onDestroy can still notify the client after the WebView has dropped it.
     */
    private HybridWebViewClient mWebViewClient;

    public AbsHybrid(Activity activity, WebView webView, String scheme) {
        mActivity = activity;
        mWebView = webView;
        mScheme = TextUtils.isEmpty(scheme) ? SCHEME : scheme;
    }


    /**
     * An empty or null color leaves the navigation bar untouched, including its icon mode.
     */
    private void configNavigation(String color, boolean darkIcon) {
        if (TextUtils.isEmpty(color)) {
            return;
        }
        // Opaque black fallback, so an unparsable color still paints the bar and applies darkIcon
        // instead of skipping both.
        int themeColor = Color.argb(0xFF, 0, 0, 0);

        try {
            themeColor = Color.parseColor(color);
        } catch (Exception e) {
            Logger.e(TAG, "configNavigation exception : " + e.toString());
        }

        StatusBarUtil.setNavigationBarColor(mActivity, themeColor);
        StatusBarUtil.setNavigationBarDarkIcon(mActivity, darkIcon);
    }

    public static boolean isNative(String scheme) {
        for (String nativeScheme : sNativeSchemas) {
            if (nativeScheme.equalsIgnoreCase(scheme)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 如果设置为false,则ActionBar上的一切内容都将不显示
     *
     * @param actionBar 是否显示actonBar
     * @param title     标题
     * @param subtitle  子标题
     * @param color     背景色
     */
    protected void configActionBar(boolean actionBar, String title, String subtitle, String color) {
        // When no action bar can be obtained, nothing here takes effect, including the
        // fits-system-windows change.
        IActionBar iActionBar = ThemeSupport.getActionBarFromActivity(mActivity);
        if (iActionBar != null) {
            iActionBar.setDisplayShowHomeEnabled(false);
            iActionBar.setDisplayHomeAsUpEnabled(true);
            iActionBar.setHomeButtonEnabled(true);

            //标题
            iActionBar.setTitle(title);
            //子标题
            iActionBar.setSubtitle(subtitle);

            //背景色
            try {

                // Color.parseColor throws on a null or malformed string; the catch keeps the
                // existing background while title and visibility are still applied.
                iActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
            } catch (Exception e) {
                //do nothing...
            }

            if (actionBar) {
                iActionBar.show();
            } else {
                iActionBar.hide();
            }
            // Content is laid out to fit the system windows only while the bar is shown.
            StatusBarUtil.setContentFitsSystemWindows(mActivity, actionBar);
        }
    }

    @Override
    public void configAll(Intent intent) {
        int supportFlag = WebSitePresenter.getInt(intent, "supportFlag", 65535);
        boolean webContentsDebugger = WebSitePresenter.getBoolean(intent, "webContentsDebuggingEnabled", false);
        boolean loadingView = WebSitePresenter.getBoolean(intent, "showLoadingView", true);

        // When the overlay is enabled, a subclass returning null from createExtraView still gets a
        // WebExtraView; when it is disabled, getHybridExtraView returns null.
        if (loadingView) {
            mHybridState = createExtraView(mActivity);
            if (mHybridState == null) {
                mHybridState = new WebExtraView(mActivity);
            }
        } else {
            mHybridState = null;
        }

        // The loading-view flag is what the client receives as its reportRenderProcessGoneEnabled
        // argument.
        configWebView(supportFlag, webContentsDebugger, loadingView);

        final boolean isSetActionBar = WebSitePresenter.getBoolean(intent, "setActionBar", true);
        // The value must equal "true" exactly; "TRUE" or any other string hides the bar, while a
        // missing key defaults to showing it.
        final boolean actionBar = "true".equals(WebSitePresenter.getString(intent, "actionBar", "true"));
        final String title = WebSitePresenter.getString(intent, "title", null);
        final String subtitle = WebSitePresenter.getString(intent, "subTitle", null);
        final String color = WebSitePresenter.getString(intent, "color", null);

        // With setActionBar false the action bar is left exactly as the theme set it.
        if (isSetActionBar) {
            configActionBar(actionBar, title, subtitle, color);
        }

        //configure navigation
        String navigationColor = WebSitePresenter.getString(intent, "navigationColor", "");
        boolean navigationDarkIcon = WebSitePresenter.getBoolean(intent, "navigationDarkIcon", false);
        configNavigation(navigationColor, navigationDarkIcon);

        String url = WebSitePresenter.getString(intent, "url", null);
        Logger.d(mActivity.getClass().getSimpleName(), "loadUrl>>" + url);

        //追加 scheme 参数
        try {
            // If parsing or appending throws, the url is loaded unchanged, without the scheme
            // parameter.
            url = Uri.parse(url).buildUpon().appendQueryParameter(KEY_FLAG, mScheme).build().toString();
        } catch (Exception e) {
            Logger.e("append flag error: urlAddress = " + url, e);
        }
        mWebView.loadUrl(url);
    }

    /**
     * Must run before loading so that the settings, the clients and the user-agent suffix apply to
     * the first request.
     */
    public void configWebView(int supportFlag, boolean webContentsDebugger, boolean reportRenderProcessGoneEnabled) {
        WebSettings settings = mWebView.getSettings();

        String packageName = mActivity.getPackageName();
        int versionCode = PackageUtil.getPackageVersionCode(mActivity, packageName);
        // Adds a marker token, the package name and the version code to the default agent, e.g.
        // ".../FlymeOS/com.x.y/12", which lets pages identify the host app.
        settings.setUserAgentString(settings.getUserAgentString() + "/FlymeOS/" + packageName + "/" + versionCode);

        //是否支持放大缩小
        settings.setSupportZoom(true);
        //设置缓存模式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 开启应用缓存
        settings.setAppCacheEnabled(true);
        // The app cache is stored in the app's private "cache" directory, which getDir creates if
        // it is missing.
        settings.setAppCachePath(mActivity.getDir("cache", Activity.MODE_PRIVATE).getPath());
        //开启 DOM storage 与 database storage API 功能
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        //支持js
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        //设置desktop模式
        settings.setUseWideViewPort(true);

        // A fixed 100 percent text zoom keeps the page layout independent of the system font-size
        // setting.
        settings.setTextZoom(100);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(mActivity.getDir("geolocation", Activity.MODE_PRIVATE).getPath());
        // Mixed-content mode exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        DebugLogger.setDebugVisible(mWebView, DebugLogger.debugEnabled);
        mWebView.setWebChromeClient(new HybridChromeClient(AbsHybrid.this));
        // supportFlag is passed to the client unchanged; its default from configAll is 65535.
        mWebViewClient = new HybridWebViewClient(this, supportFlag, reportRenderProcessGoneEnabled);
        mWebView.setWebViewClient(mWebViewClient);

        // Downloads are not fetched in the WebView; the URL is handed to an ACTION_VIEW activity,
        // and if none can start, the failure is only logged.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                Logger.d(TAG,
                        "onDownloadStart() called with: url = [" + url + "], userAgent = [" + userAgent
                                + "], contentDisposition = [" + contentDisposition + "], mimetype = ["
                                + mimetype
                                + "], contentLength = [" + contentLength + "]");
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    Logger.e(TAG, "start download activity exception : " + e.toString());
                }
            }
        });
        WebViewUtils.enableThirdPartyCookies(mWebView);
        BrowserSupport.addSupport(mWebView);

        // A static switch, so it affects every WebView in the process, not only this one.
        WebView.setWebContentsDebuggingEnabled(webContentsDebugger);
    }

    /**
     * Override point for subclasses that want their own loading overlay; returning null falls back
     * to WebExtraView in configAll.
     */
    protected HybridExtraView createExtraView(Context context) {
        return new WebExtraView(context);
    }

    /**
     * Null until configAll runs, and it stays null when showLoadingView is false.
     */
    private HybridExtraView mHybridState;

    public Activity getActivity() {
        return mActivity;
    }

    public HybridExtraView getHybridExtraView() {
        return mHybridState;
    }

    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public void onResume() {
        mWebView.onResume();
    }

    @Override
    public void onPause() {
        mWebView.onPause();
    }

    /**
     * Returns false only for schemes in sNativeSchemas, so the WebView loads them itself. Every
     * other scheme returns true, even when no activity could be started.
     */
    @Override
    public boolean handleUrl(String scheme, String urlAddress) {
        if (isNative((scheme))) {
            return false;
        }
        if ("tel".equalsIgnoreCase(scheme)) {
            // 跳转到拨号盘
            Intent intentTel = new Intent(Intent.ACTION_DIAL, Uri.parse(urlAddress));
            try {
                mActivity.startActivity(intentTel);
            } catch (Exception e) {
                Logger.e(TAG, "start dial activity exception : " + e.toString());
            }
        } else if ("mailto".equalsIgnoreCase(scheme)) {
            // 跳转到发送邮件
            MailTo mailto = MailTo.parse(urlAddress);
            Intent intent = new Intent(Intent.ACTION_SEND);
            // EXTRA_EMAIL expects a String array, so the single recipient string is wrapped.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailto.getTo()});
            intent.putExtra(Intent.EXTRA_TEXT, mailto.getBody());
            intent.putExtra(Intent.EXTRA_SUBJECT, mailto.getSubject());
            intent.putExtra(Intent.EXTRA_CC, mailto.getCc());
            // This MIME type narrows the chooser to apps that handle email messages.
            intent.setType("message/rfc822");
            try {
                mActivity.startActivity(intent);
            } catch (Exception e) {
                Logger.e(TAG, "start mail activity exception : " + e.toString());
            }
        } else {
            // A null result means the address could not be turned into an intent, and the link is
            // silently consumed.
            Intent intent = IntentUtils.resolveIntent(mActivity, urlAddress);
            if (intent != null) {
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector makes the system resolve by action, data and
                // categories alone, and BROWSABLE limits matches to activities that declare that
                // category.
                intent.setComponent(null);
                intent.setSelector(null);
                try {
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                }
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Browser support is released before the WebView is destroyed, while the view is still
        // usable.
        BrowserSupport.onDestroy(mWebView);
        WebViewUtils.destroyWebView(mActivity, mWebView);

        if (mWebView != null) {
            // The view is detached from its parent and its listeners and clients are cleared
            // before destroy, so no callbacks reach this object afterwards.
            WebViewUtils.removeFromParent(mWebView);
            // remove all the callbacks
            mWebView.setOnKeyListener(null);
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        if (mWebViewClient != null) {
            // The client is told last, after the WebView no longer references it.
            mWebViewClient.onDestroy();
        }
    }

}
