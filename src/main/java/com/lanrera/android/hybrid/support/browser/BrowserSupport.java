/*
 * Connects a WebView to the hybrid browser features. addSupport registers it with
 * AutoInstallManager so it receives app-status callbacks, and exposes three JavaScript bridge
 * objects; onDestroy undoes both.
 */
package com.lanrera.android.hybrid.support.browser;

import android.content.Context;
import android.webkit.WebView;

import com.lanrera.android.hybrid.support.browser.download.AutoInstallManager;
import com.lanrera.android.hybrid.support.browser.jsinterface.AppInstallJsInterface;
import com.lanrera.android.hybrid.support.browser.jsinterface.DeviceInfoJsInterface;
import com.lanrera.android.hybrid.support.browser.jsinterface.SnJsInterface;

public class BrowserSupport {

    /**
     * Pages see a bridge only once they load after it is added, so call this before loading
     * content. Registering a WebView that is already registered has no effect.
     */
    public static void addSupport(WebView webView) {
        Context context = webView.getContext();
        AutoInstallManager.getInstance(context).registerWebView(webView);
        webView.addJavascriptInterface(new DeviceInfoJsInterface(context),
            "MzJavascriptInterface");
        webView.addJavascriptInterface(new SnJsInterface(context),
            "MzPrivateJavascriptInterface");
        webView.addJavascriptInterface(new AppInstallJsInterface(context), "EventJavascriptInterface");
    }

    /**
     * Removes the bridges under the same names they were added with, then unregisters the WebView
     * so status callbacks stop reaching it.
     */
    public static void onDestroy(WebView webView) {
        webView.removeJavascriptInterface("MzJavascriptInterface");
        webView.removeJavascriptInterface("MzPrivateJavascriptInterface");
        webView.removeJavascriptInterface("EventJavascriptInterface");

        Context context = webView.getContext();
        AutoInstallManager.getInstance(context).unregisterWebView(webView);

    }
}
