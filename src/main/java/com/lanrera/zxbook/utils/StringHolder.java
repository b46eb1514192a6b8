/*
 * Holds one string in a static field shared across the process; it starts empty, and setText may
 * store null.
 */
package com.lanrera.zxbook.utils;

/**
 * 通过静态变量存储字符串
 */
public class StringHolder {
    private static String text = "";

    public static String getText() {
        return text;
    }

    public static void setText(String text) {
        StringHolder.text = text;
    }

}
