/*
 * Converts between date strings and millisecond timestamps held as strings or longs, and builds a
 * new SimpleDateFormat on every call.
 */
package com.lanrera.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期相关的工具类
 */

public class DateUtils {

    /*
         * 字符串转时间戳
         * @Param String date
         * date( yyyy-MM-dd HH:mm:ss)':2017-08-20 16:46:55
         * format ex: yyyy-MM-dd HH:mm:ss
         */
    public static String dateToStamp(String date) throws ParseException {
        return dateToStamp(date, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Parses with the default locale and time zone and returns epoch milliseconds as a decimal
     * string. For example, "1970-01-01 00:00:00" in a UTC zone gives "0". Unparseable input throws
     * ParseException.
     */
    public static String dateToStamp(String date, String format) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Date d = simpleDateFormat.parse(date);
        long l = d.getTime();
        return String.valueOf(l);
    }

    /*
     * 将时间戳转化为时间
     * @Param 当前时间戳 long stamp
     * @Param 要转化的Format  yyyy-MM-dd HH:mm:ss
     */
    public static String stampToDate(long stamp, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.CHINA);
        Date d = new Date(stamp);
        return simpleDateFormat.format(d);
    }

    /**
     * 毫秒时间戳转时间
     *
     * @param unixTime
     * @return yyyy-MM-dd HH:mm:ss 格式的时间
     */
    public static String stampToDate(String unixTime) {
        return stampToDate(unixTime, "yyyy-MM-dd HH:mm:ss");
    }

    public static String stampToDate(String unixTime, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.CHINA);
        // unixTime must be a decimal count of milliseconds, and anything else throws
        // NumberFormatException. A value in seconds still parses but is read as a thousandth of
        // the intended span.
        long millis = new Long(unixTime);
        Date date = new Date(millis);
        return simpleDateFormat.format(date);
    }
}
