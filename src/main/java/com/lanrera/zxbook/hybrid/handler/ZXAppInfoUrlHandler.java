/*
 * Overrides the app-info handler methods so that a web page asking for the version name or version
 * code receives the fixed literals written here rather than values read at runtime.
 */
package com.lanrera.zxbook.hybrid.handler;

import com.lanrera.android.hybrid.handler.AppInfoUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;

public class ZXAppInfoUrlHandler extends AppInfoUrlHandler {
    @HandlerMethod
    @Override
    public String getVersion() {
        return "6.1.001";
    }

    @HandlerMethod
    @Override
    public int getVersionCode() {
        return 6001001;
    }
}
