package com.obmevel.android.common.utils;

import java.util.Collection;
import java.util.Map;

/**
 * @hide
 */
public class ObjUtils {

    /**
     * <p>
     * 检查数据对象是否可以接受
     * <p/>
     * <pre>
     * [null]          =true
     * []()            =true
     * [{}]            =true
     * [""]            =true
     * [new byte[0]]   =true
     * ["abc"]         =false
     * [new int[]{0}]  =false
     * </pre>
     *
     * @param value 数据对象
     * @return true: 各种意义上的空值; false: 非以上的各种意义上的空值
     */
    public static boolean empty(Object value) {
        // Order matters: CharSequence, Collection and Map are checked before the arrays. Each
        // primitive array type needs its own check because none is an Object[].
        if (value == null) {
            return true;
        } else if (value instanceof CharSequence) {
            return ((CharSequence) value).length() <= 0;
        } else if (value instanceof Collection<?>) {
            return ((Collection<?>) value).size() <= 0;
        } else if (value instanceof Map<?, ?>) {
            return ((Map<?, ?>) value).size() <= 0;
        } else if (value instanceof byte[]) {
            return ((byte[]) value).length <= 0;
        } else if (value instanceof short[]) {
            return ((short[]) value).length <= 0;
        } else if (value instanceof int[]) {
            return ((int[]) value).length <= 0;
        } else if (value instanceof long[]) {
            return ((long[]) value).length <= 0;
        } else if (value instanceof float[]) {
            return ((float[]) value).length <= 0;
        } else if (value instanceof double[]) {
            return ((double[]) value).length <= 0;
        } else if (value instanceof boolean[]) {
            return ((boolean[]) value).length <= 0;
        } else if (value instanceof char[]) {
            return ((char[]) value).length <= 0;
        } else if (value instanceof Object[]) {
            return ((Object[]) value).length <= 0;
        } else {
            // Any other type, such as a non-null ordinary object, is not empty.
            return false;
        }
    }

    /**
     * 判断对象数组是否包含指定对象
     *
     * @param value   对象数组
     * @param element 指定对象
     * @param <T>     元素类型
     * @return true: 包含; false: 未包含
     */
    public static <T> boolean contains(T[] value, T element) {
        if (value != null && value.length > 0) {
            for (T t : value) {
                // Identity covers the case where both are null. equals is called only when both
                // are non-null, so null elements never throw.
                if (t == element ||
                        (element != null && t != null && element.equals(t))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 对象元素拼接
     *
     * @param value 对象元素
     * @return 表示对象元素
     */
    public static String join(Object... value) {
        // An Object[] argument binds to the Object... overload, so ("a", 1) joins to "a,1".
        return joins(
                /* separator = */ ",",
                /* value = */ value
        );
    }

    /**
     * 字符串元素拼接
     *
     * @param value 字符串元素
     * @return 表示对象元素
     */
    public static String join(String... value) {
        return joins(
                /* separator = */ ",",
                /* value = */ value
        );
    }

    /**
     * 字符串元素拼接
     *
     * @param separator 间隔符
     * @param value     字符串元素
     * @return 表示对象元素
     */
    public static String joins(String separator, String... value) {
        // A null separator joins the elements with nothing between them.
        separator = notNull(separator, "");

        StringBuilder sb = new StringBuilder();
        // A null array yields "", the same as an empty one.
        if (value != null) {
            boolean first = true;
            for (String ch : value) {
                if (first) {
                    first = false;
                } else {
                    sb.append(separator);
                }
                // String concatenation renders null elements as the text "null", so {"a", null}
                // gives "a,null".
                sb.append("" + ch);
            }
        }

        return sb.toString();
    }

    /**
     * 对象元素拼接
     *
     * @param separator 间隔符
     * @param value     对象元素
     * @return 表示对象元素
     */
    public static String joins(String separator, Object... value) {
        separator = notNull(separator, "");

        StringBuilder sb = new StringBuilder();
        if (value != null) {
            boolean first = true;
            for (Object ch : value) {
                if (first) {
                    first = false;
                } else {
                    sb.append(separator);
                }
                // Each element is rendered through String.valueOf semantics, so arrays print their
                // type and hash code, not their contents.
                sb.append("" + ch);
            }
        }

        return sb.toString();
    }

    /**
     * 数据对象转换成字符串
     * <pre>
     *     [null] = ""
     *     [...] = "..."
     * </pre>
     *
     * @param value 数据对象
     * @return 字符串
     */
    public static String stringOf(Object value) {
        return stringOf(value, "");
    }

    /**
     * 对象转换成字符串
     * <pre>
     *     [null] = defValue
     *     [...] = "..."
     * </pre>
     *
     * @param value    数据对象
     * @param defValue 默认值
     * @return 字符串
     */
    public static String stringOf(Object value, String defValue) {
        if (value == null) {
            return defValue;
        }

        // Empty strings are returned as they are. Only null is replaced by defValue.
        return String.valueOf(value);
    }

    /**
     * 获取非空的数据对象
     * <pre>
     * [null] = def
     * [abc] = abc
     * </pre>
     *
     * @param value           对象
     * @param defaultValue 默认值
     * @param <T>             数据对象的类型
     * @return 数据对象
     */
    public static <T> T notNull(T value, T defaultValue) {
        if (value == null) {
            return defaultValue;
        }

        return value;
    }

}
