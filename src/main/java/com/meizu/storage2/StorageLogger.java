package com.meizu.storage2;

/**
 * Forwards error logs to a sink set through init; until one is set, messages are dropped.
 */
public class StorageLogger {

    public interface ILog {
        void e(String tag, String what);

        void e(String tag, String what, Throwable throwable);
    }

    private static ILog sLog;

    public static void init(ILog log) {
        // Null is ignored, so an installed sink can't be cleared this way.
        if (log != null) {
            sLog = log;
        }
    }

    public static void e(String tag, String what) {
        if (sLog != null) {
            sLog.e(tag, what);
        }
    }

    public static void e(String tag, String what, Throwable throwable) {
        if (sLog != null) {
            sLog.e(tag, what, throwable);
        }
    }

}
