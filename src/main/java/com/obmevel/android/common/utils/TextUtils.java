package com.obmevel.android.common.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * @hide
 */
public class TextUtils {

    /**
     * 检查两个字符串是否相同
     * <p/>
     * <pre>
     * TextUtil.equals(null,   null)   = true
     * TextUtil.equals("",     null)   = true
     * TextUtil.equals(null,   "")     = true
     * TextUtil.equals(" ",    null)   = false
     * TextUtil.equals(null,   " ")    = false
     * TextUtil.equals("abcd", "abcd") = true
     * TextUtil.equals("abcd", "AbCd") = false
     * TextUtil.equals("",     "")     = true
     * TextUtil.equals("",     " ")    = false
     * </pre>
     *
     * @param cs1 字符串
     * @param cs2 字符串
     * @return true: 是; false: 否
     */
    public static boolean equals(String cs1, String cs2) {
        // Mapping null to "" makes null equal to "" but different from " ".
        cs1 = cs1 == null ? "" : cs1;
        cs2 = cs2 == null ? "" : cs2;

        return cs1.equals(cs2);
    }

    /**
     * 检查两个字符串是否相同
     * <p/>
     * <pre>
     * TextUtil.equalsIgnoreCase(null,   null)   = true
     * TextUtil.equalsIgnoreCase("",     null)   = false
     * TextUtil.equalsIgnoreCase(null,   "")     = false
     * TextUtil.equalsIgnoreCase(" ",    null)   = false
     * TextUtil.equalsIgnoreCase(null,   " ")    = false
     * TextUtil.equalsIgnoreCase("abcd", "abcd") = true
     * TextUtil.equalsIgnoreCase("abcd", "AbCd") = true
     * TextUtil.equalsIgnoreCase("",     "")     = true
     * TextUtil.equalsIgnoreCase("",     " ")    = false
     * </pre>
     *
     * @param cs1 字符串
     * @param cs2 字符串
     * @return true: 是; false: 否
     */
    public static boolean equalsIgnoreCase(String cs1, String cs2) {
        // Unlike equals, null matches only null here, so "" compared with null is false.
        if (cs1 == null && cs2 == null) {
            return true;
        }

        if (cs1 == null || cs2 == null) {
            return false;
        }

        return cs1.equalsIgnoreCase(cs2);
    }

    /**
     * 检查字符串是否以指定字符串开始
     * <p/>
     * <pre>
     * TextUtil.startsWith(null,   null)   = true
     * TextUtil.startsWith(" ",    null)   = false
     * TextUtil.startsWith("ABC",  null)   = false
     * TextUtil.startsWith("ABCDEF", "ABC")  = true
     * TextUtil.startsWith("ABCDEF", "abc")  = false
     * </pre>
     *
     * @param cs1 字符串
     * @param cs2 待比较的字符串
     * @return true: 是; false: 否
     */
    public static boolean startsWith(String cs1, String cs2) {
        // A null prefix matches only a null string. Any non-null string starts with "" and returns
        // true.
        if (cs1 == null && cs2 == null) {
            return true;
        }

        if (cs1 == null || cs2 == null) {
            return false;
        }

        return cs1.startsWith(cs2);
    }

    /**
     * 检查字符串是否包含指定字符串
     * <p/>
     * <pre>
     * TextUtil.contains(null,   null)   = true
     * TextUtil.contains(" ",    null)   = false
     * TextUtil.contains("ABC",  null)   = false
     * TextUtil.contains("ABCDEF", "ABC")  = true
     * TextUtil.contains("ABCDEF", "abc")  = false
     * </pre>
     *
     * @param cs1 字符串
     * @param cs2 待比较的字符串
     * @return true: 是; false: 否
     */
    public static boolean contains(String cs1, String cs2) {
        if (cs1 == null && cs2 == null) {
            return true;
        }

        if (cs1 == null || cs2 == null) {
            return false;
        }

        return cs1.contains(cs2);
    }

    /**
     * 比较两个字符串, null 视为 ""
     *
     * @param cs1 字符串
     * @param cs2 字符串
     * @return 负数 : cs1 < cs2;
     *         0 : cs1 == cs2;
     *         正数 : cs1 > cs2
     */
    public static int compare(String cs1, String cs2) {
        // Null sorts as "", so it comes before every non-empty string.
        cs1 = cs1 == null ? "" : cs1;
        cs2 = cs2 == null ? "" : cs2;

        return cs1.compareTo(cs2);
    }

    /**
     * 去掉字符串两端的空格, 空值原样返回
     *
     * @param text 输入字符串
     * @return String
     */
    public static String trim(String text) {
        // Both null and "" are returned unchanged. Non-empty text goes through String.trim, which
        // also strips control characters up to code 32.
        return ObjUtils.empty(text) ? text : text.trim();
    }

    /**
     * 只保留字符串中可打印的ASCII字符, 去掉换行符等控制字符和非ASCII字符,
     * 便于在日志中输出为一行
     *
     * @param text 输入字符串
     * @return String
     */
    public static String tidy(String text) {
        // The result always keeps the characters from 32 to 126. Tabs, newlines, DEL and all
        // non-ASCII characters are dropped.
        StringBuffer buffer = new StringBuffer();

        char[] c;
        try {
            // A null text throws here and is swallowed, so tidy(null) returns "".
            c = text.toCharArray();

            for (int i = 0; i < c.length; i++) {
                if (c[i] > 31 && c[i] < 127) {
                    buffer.append(c[i]);
                }
            }
        } catch (Throwable ignored) {
            // do nothing
        }

        return buffer.toString();
    }

    /**
     * 获得当前时间，返回数据格式为：yyyyMMddHHmmss<br>
     * eg: 20070301090845
     *
     * @return 当前时间.
     */
    public static String nowAsString() {
        return ms2str(System.currentTimeMillis());
    }

    /**
     * 根据格式把毫秒转换成为时间串<br>
     * eg: 20070301090845
     *
     * @return 根据格式得到的时间串
     */
    public static String ms2str(long ms) {
        return ms2str(ms, "yyyyMMddHHmmss");
    }

    /**
     * 根据格式把毫秒转换成为时间串<br>
     * eg: 20070301090845
     *
     * @param ms     要转换的毫秒值
     * @param format 输出的格式
     * @return 根据格式得到的时间串
     */
    public static String ms2str(long ms, String format) {
        try {
            // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
            // The output uses the default time zone and locale.
            SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
            return formatter.format(ms);
        } catch (Exception ex) {
            // If the pattern is invalid, the raw milliseconds are returned as decimal text, for
            // example "1000".
            return ms + "";
        }
    }

}
