// Stand-in for the Umeng common SDK's UMConfigure (not served): settings are kept, init does nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    private static boolean isUMDebug;
    private static boolean logEnabled;
    private static boolean encryptEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setEncryptEnabled(boolean enabled) {
        encryptEnabled = enabled;
    }

    /**
     * Empty here; Umeng's init starts the SDK.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
