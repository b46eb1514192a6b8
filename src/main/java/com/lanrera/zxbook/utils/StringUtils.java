/*
 * Converts full-width characters in a string to half-width ones, and tests whether a string
 * contains a digit.
 */
package com.lanrera.zxbook.utils;

import android.text.TextUtils;

import com.lanrera.android.logger.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * 全角转半角
     *
     * @param input String.
     * @return 半角字符串.
     */
    public static String fullToHalf(String input) {
        // Null or empty input is returned as is.
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        try {
            char[] c = input.toCharArray();
            for (int i = 0; i < c.length; i++) {
                if (c[i] == 12288) {
                    c[i] = (char) 32;
                    continue;
                } else if (12298 == c[i]) { //《
                    c[i] = '<';
                    continue;
                } else if (12299 == c[i]) { //》
                    c[i] = '>';
                    continue;
                }

                // Chars strictly between 65280 and 65375 are shifted down by 65248; for example,
                // 65281 becomes 33.
                if (c[i] > 65280 && c[i] < 65375) {
                    c[i] = (char) (c[i] - 65248);
                }
            }
            // input is reassigned only after the whole loop, so if an exception is logged the
            // original string is returned unchanged.
            input = new String(c);
        } catch (Exception e) {
            Logger.d("StringUtils", "fullToHalf: " + e);
        }
        return input;
    }


    /**
     * 匹配数字
     *
     * @return 是否包含数字.
     */
    public static boolean containsDigit(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }

        // \d matches only ASCII 0-9 by default, and matches() must cover the whole string, hence
        // the .* on both sides.
        String regex = ".*\\d+.*";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(content);
        return m.matches();
    }
}
