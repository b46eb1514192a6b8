/*
 * Creates an AbsHybrid for one Activity and WebView and passes lifecycle events on to it. The
 * static helpers read options from an Intent in two ways. An Intent whose scheme is "website" is
 * read from the query parameters of its data URI; any other Intent is read from its extras.
 * initialize must be called before the other instance methods, because they call mHybrid directly.
 */
package com.lanrera.android.hybrid.app;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.lanrera.android.hybrid.AbsHybrid;
import com.lanrera.android.hybrid.HybridFactory;

public class WebSitePresenter {
    private final Activity mActivity;
    private final WebView mWebView;
    private AbsHybrid mHybrid;

    public static final String WEBSITE_SCHEME = "website";

    /**
     * For the website scheme, the parameter is parsed with Boolean.parseBoolean, so only "true" in
     * any case gives true. For example, "?refreshEnable=yes" yields false, and a missing parameter
     * yields defaultValue.
     */
    public static boolean getBoolean(Intent intent, String key, boolean defaultValue) {
        boolean result = defaultValue;
        // A website-scheme Intent is expected to carry a data URI, since getData() is used without
        // a null check.
        if (WEBSITE_SCHEME.equals(intent.getScheme())) {
            String booleanString = intent.getData().getQueryParameter(key);
            if (booleanString != null) {
                return Boolean.parseBoolean(booleanString);
            }
        } else {
            return intent.getBooleanExtra(key, result);
        }
        return result;
    }

    public static String getHybridClassName(Intent intent) {
        if (WEBSITE_SCHEME.equals(intent.getScheme())) {
            return intent.getData().getQueryParameter("hybridClassName");
        }
        return intent.getStringExtra("hybridClassName");
    }

    /**
     * A missing parameter gives null and a non-numeric one like "abc" fails to parse; in both
     * cases the exception is caught and defaultValue is returned.
     */
    public static int getInt(Intent intent, String key, int defaultValue) {
        int result = defaultValue;
        if (WEBSITE_SCHEME.equals(intent.getScheme())) {
            String intString = intent.getData().getQueryParameter(key);
            try {
                return Integer.parseInt(intString);
            } catch (Exception e) {
            }
        } else {
            return intent.getIntExtra(key, result);
        }
        return result;
    }

    /**
     * A null from either source falls back to defaultValue, but an empty string is returned as it
     * is.
     */
    public static String getString(Intent intent, String key, String defaultValue) {
        String result = defaultValue;
        if (WEBSITE_SCHEME.equals(intent.getScheme())) {
            result = intent.getData().getQueryParameter(key);
        } else {
            result = intent.getStringExtra(key);
        }
        if (result == null) {
            result = defaultValue;
        }
        return result;
    }

    public WebSitePresenter(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    /**
     * Throws until initialize has created the hybrid.
     */
    public AbsHybrid getHybrid() {
        if (mHybrid == null) {
            throw new IllegalStateException("should be inited");
        }
        return mHybrid;
    }

    /**
     * HybridFactory chooses the hybrid class from the "hybridClassName" option, which may be null.
     * configAll then receives the full Intent so the hybrid can read its own options.
     */
    public void initialize(Intent intent) {
        mHybrid = HybridFactory.create(mActivity, mWebView,
                getHybridClassName(intent));
        mHybrid.configAll(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mHybrid.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        mHybrid.onBackPressed();
    }

    public void onDestroy() {
        mHybrid.onDestroy();
    }

    public void onPause() {
        mHybrid.onPause();
    }

    public void onResume() {
        mHybrid.onResume();
    }
}
