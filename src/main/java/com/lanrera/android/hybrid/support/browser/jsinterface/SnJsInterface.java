/*
 * Exposes the device serial number to WebView pages through DeviceUtils.getSN; that call does not
 * use the stored context.
 */
package com.lanrera.android.hybrid.support.browser.jsinterface;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.lanrera.android.utils.device.DeviceUtils;

/**
 * 用于浏览器页面中获取设备SN
 */
public class SnJsInterface {
    private Context context;

    public SnJsInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public String getSN() {
        return DeviceUtils.getSN();
    }

}
