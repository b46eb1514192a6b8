// Stand-in for com.common.logger's static log (com.common.logger.log.Log): lines at or above the set level go to the appender given to initLog.
package com.common.logger.log;

public final class Log {
    public static final int VERBOSE = 0;
    public static final int DEBUG = 1;
    public static final int INFO = 2;
    public static final int WARN = 3;
    public static final int ERROR = 4;

    private static volatile Appender sAppender = new AndroidLogAppender("Log");
    private static volatile int sLevel = VERBOSE;
    private static volatile String sName = "";

    public static void initLog(Appender appender, int level, String name) {
        sAppender = appender;
        sLevel = level;
        sName = name;
    }

    public static void v(String tag, String msg) { write(VERBOSE, tag, msg); }
    public static void d(String tag, String msg) { write(DEBUG, tag, msg); }
    public static void i(String tag, String msg) { write(INFO, tag, msg); }
    public static void info(String tag, String msg) { write(INFO, tag, msg); }
    public static void w(String tag, String msg) { write(WARN, tag, msg); }
    public static void e(String tag, String msg) { write(ERROR, tag, msg); }

    public static String getStackTraceString(Throwable th) {
        return android.util.Log.getStackTraceString(th);
    }

    private static void write(int level, String tag, String msg) {
        Appender appender = sAppender;
        if (level >= sLevel && appender != null) {
            appender.writeLogMessage(level, sName.isEmpty() ? tag : sName + "/" + tag, msg);
        }
    }
}
