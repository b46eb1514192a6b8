/*
 * Sends each log call to every registered LogHandler with an android.util.Log priority (DEBUG,
 * ERROR, INFO, VERBOSE or WARN), a tag, the message and an optional throwable. All handlers sit in
 * one static set shared by the process, so output depends only on what was added through
 * addLogHandler. With no handler added, calls do nothing. For each level, the shorter overloads
 * fill in TAG and a null throwable and delegate to the three-argument form, which holds the only
 * loop.
 */
package com.lanrera.android.logger;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class Logger {

    public static final String TAG = "Logger";

    /**
     * A HashSet, so adding an equal handler twice keeps one copy, and the order of delivery is
     * unspecified.
     */
    private static Set<LogHandler> sHandlers = new HashSet<>();

    /**
     * Passes the flag to the handlers present now; a handler added later never receives it.
     */
    public static void setLoggable(boolean loggable){
        for (LogHandler handler : sHandlers) {
            handler.setLoggable(loggable);
        }
    }

    public static void addLogHandler(LogHandler handler){
        sHandlers.add(handler);
    }

    public static void d(String message) {
        d(TAG, message);
    }

    public static void d(String tag, String message) {
        d(tag, message, null);
    }

    public static void d(String tag, String message, Throwable throwable) {
        for (LogHandler handler : sHandlers) {
            handler.onLog(Log.DEBUG, tag, message, throwable);
        }
    }

    /**
     * Call this with a typed Throwable: a literal null second argument matches d(String, String)
     * as well and fails to compile as ambiguous.
     */
    public static void d(String message, Throwable throwable) {
        d(TAG, message, throwable);
    }

    public static void e(String message) {
        e(TAG, message);
    }

    public static void e(String tag, String message) {
        e(tag, message, null);
    }

    public static void e(String tag, String message, Throwable throwable) {
        for (LogHandler handler : sHandlers) {
            handler.onLog(Log.ERROR, tag, message, throwable);
        }
    }

    public static void e(String message, Throwable throwable) {
        e(TAG, message, throwable);
    }

    public static void i(String message) {
        i(TAG, message);
    }

    public static void i(String tag, String message) {
        i(tag, message, null);
    }

    public static void i(String tag, String message, Throwable throwable) {
        for (LogHandler handler : sHandlers) {
            handler.onLog(Log.INFO, tag, message, throwable);
        }
    }

    public static void i(String message, Throwable throwable) {
        i(TAG, message, throwable);
    }

    public static void v(String message) {
        v(TAG, message);
    }

    public static void v(String tag, String message) {
        v(tag, message, null);
    }

    public static void v(String tag, String message, Throwable throwable) {
        for (LogHandler handler : sHandlers) {
            handler.onLog(Log.VERBOSE, tag, message, throwable);
        }
    }

    public static void v(String message, Throwable throwable) {
        v(TAG, message, throwable);
    }

    public static void w(String message) {
        w(TAG, message);
    }

    public static void w(String tag, String message) {
        w(tag, message, null);
    }

    public static void w(String tag, String message, Throwable throwable) {
        for (LogHandler handler : sHandlers) {
            handler.onLog(Log.WARN, tag, message, throwable);
        }
    }

    public static void w(String message, Throwable throwable) {
        w(TAG, message, throwable);
    }

}
