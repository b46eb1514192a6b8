/*
 * Keeps a clock that follows server time once setElapsedTime has been called, and falls back to
 * the device wall clock before that.
 */
package com.lanrera.zxbook.utils;

import android.os.SystemClock;

/**
 * 使用SystemClock.elapsedRealtime()和设置的服务器时间来得到当前时间
 */
public class ElapsedTimeUtil {
    private static Long elapsedRealtimeBase;

    /**
     * @return 如果没有设置服务器时间，则返回系统当前时间
     */
    public static long getElapsedTime() {
        if (elapsedRealtimeBase != null) {
            long result = SystemClock.elapsedRealtime() - elapsedRealtimeBase;
            return result;
        } else {
            long l = System.currentTimeMillis();
            return l;
        }
    }

    /**
     * @param serverTime 服务器当前时间
     */
    public static void setElapsedTime(long serverTime) {
        // Stores the offset between uptime and server time: serverTime 1,000,000 at uptime 5,000
        // gives a base of -995,000, so at uptime 8,000 getElapsedTime returns 1,003,000.
        elapsedRealtimeBase = SystemClock.elapsedRealtime() - serverTime;
    }
}
