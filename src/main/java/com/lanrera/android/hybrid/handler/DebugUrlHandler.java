/*
 * Lets the web page switch DebugLogger's debug display for its WebView on or off through a single
 * integer flag.
 */
package com.lanrera.android.hybrid.handler;

import com.lanrera.android.hybrid.DebugLogger;
import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;

/**
 * 主要用来打开/关闭h5中的调试工具
 */
public class DebugUrlHandler extends BaseUrlHandler {
    @Override
    public final String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.DebugUrlHandler";
    }

    @HandlerMethod
    public void toggleDebug(@Parameter("debug") int debug) {
        // Any non-zero value, such as 1 or -1, turns it on; only 0 turns it off.
        DebugLogger.setDebugVisible(mWebView, debug != 0);
    }
}
