/*
 * Derives day boundaries by taking a time in milliseconds, zeroing its clock fields in the
 * device's zone, and comparing or stepping from that midnight.
 */
package com.lanrera.android.utils;

import java.util.Calendar;

/**
 * Wall-clock times in milliseconds, days in the device's time zone.
 */
public class TimeUtil {

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * The start of today.
     */
    public static long getToday() {
        return startOfDay(getCurrentTime());
    }

    /**
     * The start of the day after the one holding time.
     */
    public static long getNextDayTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startOfDay(time));
        // Stepping by calendar day rather than 86,400,000 ms keeps the result at midnight across a
        // 23- or 25-hour daylight-saving day and rolls over months, e.g. 31 January to 1 February.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    public static boolean isSameDay(long time1, long time2) {
        return startOfDay(time1) == startOfDay(time2);
    }

    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
