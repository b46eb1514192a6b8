/*
 * Wraps android.util.Log error and warning output behind a global switch that starts enabled; the
 * single-argument forms use the fixed tag FISH.
 */
package com.raldeto.utils;

import android.util.Log;

public class Logger {
    private static boolean LOG_FLAG = true;
    private static final String TAG = "FISH";
    /**
     *
     * @param flag 是否开启日志
     */
    public static void setFlag(boolean flag) {
        // Turning this off silences every method here, both error and warning.
        LOG_FLAG = flag;
    }

    public static void e(String tag, String msg) {
        if (LOG_FLAG) {
            Log.e(tag, msg);
        }
    }
    public static void e(String msg) {
        if (LOG_FLAG) {
            Log.e(TAG, msg);
        }
    }
    public static void w(String tag, String msg) {
        if (LOG_FLAG) {
            Log.w(tag, msg);
        }
    }
    public static void w(String msg) {
        if (LOG_FLAG) {
            Log.w(TAG, msg);
        }
    }
}
