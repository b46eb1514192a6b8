/*
 * write() puts the caller's tag in brackets before the message and routes it by level to one
 * collector that appends to the Android log from DEBUG up, always under sTag. sName is only stored
 * and returned here.
 */
package com.obmevel.android.common.log;

import com.quarivik.android.common.mlog.AndroidLogAppender;
import com.quarivik.android.common.mlog.LogCollector;

/**
 * Writes the lines of {@link LOG} to logcat through the mlog collector, under one tag for the
 * whole SDK; the caller's own tag leads each line.
 */
public class Logger {
    private static volatile String sTag = "adx";
    private static volatile String sName = "adx.logger";
    private static final LogCollector COLLECTOR = new LogCollector()
            .setAppender(new AndroidLogAppender()).setLogLevel(LogCollector.DEBUG);

    public static void setTag(String tag) {
        sTag = tag;
    }

    public static void setName(String name) {
        sName = name;
    }

    public static String getName() {
        return sName;
    }

    static void write(int level, String tag, String msg, Throwable th) {
        // E.g. tag "Net" and msg "timeout" give "[Net] timeout", logged under the default tag
        // "adx".
        String line = "[" + tag + "] " + msg;
        switch (level) {
            case LogCollector.ERROR:
                // Only the ERROR level passes a throwable on; the other levels receive none from
                // LOG.
                if (th != null) {
                    COLLECTOR.error(sTag, line, th);
                } else {
                    COLLECTOR.error(sTag, line);
                }
                break;
            case LogCollector.WARN:
                COLLECTOR.warn(sTag, line);
                break;
            case LogCollector.INFO:
                COLLECTOR.info(sTag, line);
                break;
            // Any level other than ERROR, WARN or INFO falls back to debug.
            default:
                COLLECTOR.debug(sTag, line);
                break;
        }
    }
}
