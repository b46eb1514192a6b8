/*
 * Each level method checks the volatile switch and hands level, caller tag and text to
 * Logger.write; setTag forwards to Logger's shared tag. Logging starts disabled, so nothing
 * appears until setEnabled(true).
 */
package com.obmevel.android.common.log;

import com.quarivik.android.common.mlog.LogCollector;

/**
 * Static log front: lines are dropped while logging is disabled.
 */
public class LOG {
    private static volatile boolean sEnabled = false;

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void setTag(String tag) {
        Logger.setTag(tag);
    }

    public static void d(String tag, String msg) {
        if (sEnabled) Logger.write(LogCollector.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        if (sEnabled) Logger.write(LogCollector.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        if (sEnabled) Logger.write(LogCollector.WARN, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable th) {
        // This WARN overload folds the throwable's toString into the text and passes no throwable,
        // so no stack trace is written, unlike e(tag, msg, th).
        if (sEnabled) Logger.write(LogCollector.WARN, tag, msg + ": " + th, null);
    }

    public static void e(String tag, String msg) {
        if (sEnabled) Logger.write(LogCollector.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable th) {
        if (sEnabled) Logger.write(LogCollector.ERROR, tag, msg, th);
    }
}
