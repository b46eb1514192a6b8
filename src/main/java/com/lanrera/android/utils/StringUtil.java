/*
 * Static helpers: lenient number parsing with a fallback, decimal formatting through BigDecimal,
 * SQL placeholder lists and hex conversion.
 */
package com.lanrera.android.utils;

import android.text.TextUtils;

import java.math.BigDecimal;

/**
 * String parsing and formatting helpers.
 */
public class StringUtil {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static int parseInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // Trimmed first, so " 42 " gives 42. "4.2", or a value past int range such as
            // "3000000000", throws and the default comes back.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseLong(String value, long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // Same rules as parseInt, with long range.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean equals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /**
     * Coins to yuan, 100 coins a yuan, without trailing zeros: 150 gives "1.5".
     */
    public static String coin2money(long coins) {
        // Example: 123 gives "1.23" and 100 gives "1". toPlainString avoids exponent form, so
        // 1000, stripped to 1E+1, still prints "10".
        return BigDecimal.valueOf(coins).movePointLeft(2).stripTrailingZeros().toPlainString();
    }

    /**
     * A discount rate in percent to the "折" figure: 80 gives "8", 85 gives "8.5".
     */
    public static String discountRate2Str(int discountRate) {
        // 100 gives "10", again through toPlainString.
        return BigDecimal.valueOf(discountRate).movePointLeft(1).stripTrailingZeros().toPlainString();
    }

    public static StringBuilder newStringBuilder() {
        return new StringBuilder();
    }

    /**
     * Appends count SQL parameter placeholders: "?,?,?".
     */
    public static void appendPlaceholders(StringBuilder builder, int count) {
        // A count of 0 or less appends nothing; no comma follows the last mark.
        for (int i = 0; i < count; i++) {
            builder.append('?');
            if (i < count - 1) {
                builder.append(',');
            }
        }
    }

    public static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Shifting a negative byte sign-extends it, so the mask keeps just the high nibble:
            // byte -1 (0xff) gives "ff".
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            chars[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(chars);
    }

    /**
     * The reverse of {@link #toHex(byte[])}; null when the text is not hex.
     */
    public static byte[] fromHex(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit accepts upper-case too, so "FF" and "ff" both give byte -1. Any
            // non-hex character gives null.
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
