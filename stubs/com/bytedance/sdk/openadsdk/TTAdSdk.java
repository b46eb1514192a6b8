// Stand-in for Pangle's (com.bytedance.sdk) TTAdSdk: init, then an ad manager that makes ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager sManager;

    public static synchronized void init(Context context, TTAdConfig config) {
        if (config == null || config.getAppId() == null || config.getAppId().isEmpty()) {
            throw new IllegalArgumentException("app id is empty");
        }
        sManager = new TTAdManager();
    }

    public static synchronized TTAdManager getAdManager() {
        if (sManager == null) {
            throw new IllegalStateException("TTAdSdk is not initialised");
        }
        return sManager;
    }
}
