/*
 * Collects the display and behaviour options for a hybrid web page through chained setters, then
 * writes them into an Android Bundle under fixed string keys. Each setter stores one value and
 * returns the same builder, so a whole configuration fits in one expression ending in create().
 * Fields that are never set keep their initializer values, and create() writes every one of them.
 * The keys are what readers of the Bundle depend on, and two of them differ from the field names.
 */
package com.lanrera.android.hybrid.app;

import android.os.Bundle;

import com.lanrera.android.hybrid.HybridWebViewClient;

public class BundleBuilder {
    protected String url = null;
    protected boolean setActionBar = false;
    protected String show = null;
    protected String title = null;
    protected String subTitle = null;
    protected String color = null;
    /**
     * Defaults to accepting every feature the client offers, so only callers that want to narrow
     * it need setSupportFlag.
     */
    protected int supportFlag = HybridWebViewClient.SUPPORT_FLAG_ALL;
    protected String hybridClassName = null;
    protected String navigationColor = null;
    protected boolean navigationDarkIcon = false;
    /**
     * Refresh and the loading view start enabled; a caller must pass false explicitly to turn them
     * off.
     */
    protected boolean refreshEnable = true;
    protected boolean showLoadingView = true;
    protected boolean webContentsDebugEnabled = false;

    public BundleBuilder setColor(String color) {
        this.color = color;
        return this;
    }

    public BundleBuilder setHybridClassName(String hybridClassName) {
        this.hybridClassName = hybridClassName;
        return this;
    }

    public BundleBuilder setNavigationColor(String navigationColor) {
        this.navigationColor = navigationColor;
        return this;
    }

    public BundleBuilder setNavigationDarkIcon(boolean navigationDarkIcon) {
        this.navigationDarkIcon = navigationDarkIcon;
        return this;
    }

    public BundleBuilder setRefreshEnable(boolean refreshEnable) {
        this.refreshEnable = refreshEnable;
        return this;
    }

    public BundleBuilder setSetActionBar(boolean setActionBar) {
        this.setActionBar = setActionBar;
        return this;
    }

    public BundleBuilder setShow(String show) {
        this.show = show;
        return this;
    }

    public BundleBuilder setShowLoadingView(boolean showLoadingView) {
        this.showLoadingView = showLoadingView;
        return this;
    }

    public BundleBuilder setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public BundleBuilder setSupportFlag(int supportFlag) {
        this.supportFlag = supportFlag;
        return this;
    }

    public BundleBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public BundleBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public BundleBuilder setWebContentsDebugEnabled(boolean webContentsDebugEnabled) {
        this.webContentsDebugEnabled = webContentsDebugEnabled;
        return this;
    }

    /**
     * Each call builds a fresh Bundle from the current fields, so the builder can be changed and
     * reused after create() without altering Bundles already returned.
     */
    public Bundle create() {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("setActionBar", setActionBar);
        // The value passed to setShow is stored under "actionBar", not "show".
        bundle.putString("actionBar", show);
        bundle.putString("title", title);
        bundle.putString("subTitle", subTitle);
        bundle.putString("color", color);
        bundle.putInt("supportFlag", supportFlag);
        bundle.putString("hybridClassName", hybridClassName);
        bundle.putString("navigationColor", navigationColor);
        bundle.putBoolean("navigationDarkIcon", navigationDarkIcon);
        // V4WebSiteFragment reads this key in onActivityCreated to enable or disable
        // pull-to-refresh.
        bundle.putBoolean("refreshEnable", refreshEnable);
        bundle.putBoolean("showLoadingView", showLoadingView);
        // The key is "webContentsDebuggingEnabled" even though the field and setter say
        // "DebugEnabled"; readers must use this spelling.
        bundle.putBoolean("webContentsDebuggingEnabled", webContentsDebugEnabled);
        return bundle;
    }
}
