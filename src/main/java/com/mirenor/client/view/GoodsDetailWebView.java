/*
 * Shows a goods detail page in a WebView placed inside a supplied container, signed in through a
 * cookie. initView inflates the layout, wires the back button to the shared click callback and
 * configures the WebView through initWebSettings. It then plants an x-token cookie for the trade
 * URL's host via setCookie before loading the page, so the first request already carries the
 * token.
 */
package com.mirenor.client.view;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.mirenor.client.R;
import com.mirenor.client.bean.info.GoodsInfo;
import com.mirenor.client.callback.AllViewClickCallback;
import com.mirenor.client.controller.Token;
import com.mirenor.client.utils.Constant;

public class GoodsDetailWebView extends BasicView {
    private WebView mWebView;
    private WebSettings mSettings;

    public GoodsDetailWebView(Activity activity, AllViewClickCallback callback) {
        super(activity, callback);
    }

    public void initView(ViewGroup vGroup, GoodsInfo info) {
        View rootView = LayoutInflater.from(mActivity).inflate(R.layout.view_goods_detail_web_layout, null);

        // 点击事件
        ImageView close = (ImageView) rootView.findViewById(R.id.view_img_goods_detail_back);
        close.setOnClickListener((v) -> {
            // Back presses are reported as VIEW_CLICK_MAIN_COIN through clickWhich rather than
            // handled here.
            clickWhich(Constant.CLICK_WHICH_VIEW.VIEW_CLICK_MAIN_COIN);
        });

        // 视图加载
        vGroup.removeAllViews();
        vGroup.addView(rootView);
        mWebView = (WebView) rootView.findViewById(R.id.goods_web_view);

        initWebSettings();
        // 解决web token设置
        String cookieString = "x-token="+ Token.getInstance().getToken(mActivity);
        String domain = info.tradeUrl;
        domain = domain.replace("http://", "").replace("https://", "");
        int slashIndex = domain.indexOf("/");
        if (slashIndex >= 0) {
            domain = domain.substring(0, slashIndex);
        }
        setCookie(cookieString, domain);
        mWebView.loadUrl(info.tradeUrl + "&goodsId=" + info.goodsId);
    }

    private void setCookie(String mCookieString, String url){
        if (TextUtils.isEmpty(mCookieString)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
        }
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie("http://"+url, mCookieString+";path=/");
    }

    /**
     * Does nothing until mWebView is assigned, which initView does before calling this.
     */
    private void initWebSettings() {
        if (mWebView == null) {
            return;
        }
        mSettings = mWebView.getSettings();
        if (null == mSettings) {
            return;
        }
        mSettings.setUseWideViewPort(true);
        mSettings.setLoadWithOverviewMode(true);
        mSettings.setSupportZoom(true);
        mSettings.setBuiltInZoomControls(true);
        mSettings.setDisplayZoomControls(false);
        mSettings.supportMultipleWindows();
        mSettings.setDomStorageEnabled(true);

        mSettings.setDatabaseEnabled(true);
        mSettings.setAppCacheEnabled(true);
        // Plain file access stays on, but on API 16 and later, pages loaded from file URLs cannot
        // reach other files or other origins.
        mSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mSettings.setAllowFileAccessFromFileURLs(false);
            mSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mSettings.setLoadsImagesAutomatically(true);
        mSettings.setDefaultTextEncodingName("utf-8");
        mSettings.setSavePassword(false);

        //允许第三方Cookie
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP content, and this WebView
            // accepts third-party cookies.
            mSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
            CookieManager.setAcceptFileSchemeCookies(true);
        }

        mSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mSettings.setJavaScriptEnabled(true);
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebView.setWebChromeClient(new WebChromeClient());

        // Installing a client keeps link navigation inside this WebView; the overrides only defer
        // to the default behaviour.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

}
