/*
 * Immutable record of one log call: level, tag, message, throwable and the moment it was made.
 */
package com.lanrera.android.logger;

import android.util.Log;

/**
 * One log entry, timestamped when it is created.
 */
class LogInfo {
    final int level;
    final String tag;
    final String msg;
    final Throwable tr;
    final long time;

    LogInfo(int level, String tag, String msg, Throwable tr) {
        this.level = level;
        this.tag = tag;
        this.msg = msg;
        this.tr = tr;
        // Taken here, so the time is when the entry was built, not when it is later written out.
        this.time = System.currentTimeMillis();
    }

    String getLevelName() {
        switch (level) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            case Log.ASSERT:
                return "A";
            default:
                // Levels outside android.util.Log's constants print as their number; for example,
                // 9 gives "9".
                return String.valueOf(level);
        }
    }
}
