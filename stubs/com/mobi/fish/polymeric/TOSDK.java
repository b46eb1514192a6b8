// Stand-in for the Fish ad SDK (com.mobi.fish.polymeric TOSDK): init succeeds when an app id is given.
package com.mobi.fish.polymeric;

import android.content.Context;
import android.text.TextUtils;

public class TOSDK {
    private static String sAppId;

    public static void init(Context context, String appId, String appName, TOSDKInitListener listener) {
        if (context == null || TextUtils.isEmpty(appId)) {
            if (listener != null) {
                listener.onInitFailed(-1, "app id is empty");
            }
            return;
        }
        sAppId = appId;
        if (listener != null) {
            listener.onInitSuccess();
        }
    }

    public static boolean isInitialized() {
        return sAppId != null;
    }
}
