/*
 * Gives WebView pages read access to device model, IMEI, network type, locale, screen size and
 * firmware type. Each getter calls straight into DeviceUtils, NetworkUtil or BrowserUtils with no
 * caching, so every JavaScript call reads fresh values.
 */
package com.lanrera.android.hybrid.support.browser.jsinterface;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.lanrera.android.hybrid.utils.NetworkUtil;
import com.lanrera.android.utils.device.DeviceUtils;

/**
 * 用于浏览器页面中获取设备相关信息
 */
public class DeviceInfoJsInterface {
    private Context context;

    /**
     * Stores the context exactly as given, unlike AppInstallJsInterface, which switches to the
     * application context.
     */
    public DeviceInfoJsInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public String getDeviceModel() {
        return DeviceUtils.getModel();
    }

    @JavascriptInterface
    public String getIMEI() {
        return DeviceUtils.getIMEI(context);
    }

    @JavascriptInterface
    public String getNetworkType() {
        return NetworkUtil.getNetworkType(context);
    }

    @JavascriptInterface
    public String getLanguage() {
        return BrowserUtils.getLanguage(context);
    }

    @JavascriptInterface
    public String getCountry() {
        return BrowserUtils.getCountry(context);
    }

    @JavascriptInterface
    public String getScreenSize() {
        return BrowserUtils.getScreenSize(context);
    }

    @JavascriptInterface
    public String getFirmwareType() {
        return BrowserUtils.getFirwareType(context);
    }
}
