/*
 * Static wrappers that pass tag, message and throwable straight to android.util.Log.
 */
package com.meizu.flyme.internet.log;

import android.util.Log;

/**
 * The library's log, written to logcat.
 */
public class Logger {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
