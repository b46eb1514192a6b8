/*
 * Wraps one private SharedPreferences file, opened when the class is first used, with typed
 * getters and putters. Writes use apply, so reads see them at once while the disk write happens in
 * the background.
 */
package com.lanrera.zxbook.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrera.android.utils.AppUtils;

public class SharedPrefsUtil {
    /**
     * AppUtils must return a Context before this class is first touched, or static initialization
     * fails.
     */
    private static SharedPreferences prefs = AppUtils.getContext().getSharedPreferences("zxbook", Context.MODE_PRIVATE);

    public static boolean contains(String key) {
        return prefs.contains(key);
    }

    public static void putBoolean2(String key, boolean value) {
        prefs.edit()
                .putBoolean(key, value)
                .apply();
    }

    public static void putInt2(String key, int value) {
        prefs.edit()
                .putInt(key, value)
                .apply();
    }

    public static void putLong2(String key, long value) {

        prefs.edit()
                .putLong(key, value)
                .apply();
    }

    public static void putString2(String key, String value) {
        prefs.edit()
                .putString(key, value)
                .apply();
    }

    public static int getInt(String key) {
        // A missing key reads as -1, the same as a stored -1; contains tells the two apart.
        return prefs.getInt(key, -1);
    }

    public static int getInt(String key, int defVal) {
        return prefs.getInt(key, defVal);
    }

    public static long getLong(String key) {
        return prefs.getLong(key, -1);
    }

    public static long getLong(String key, long defVal) {
        return prefs.getLong(key, defVal);
    }

    public static String getString(String key) {
        // Returns null for a missing key.
        return prefs.getString(key, null);
    }

    public static Boolean getBoolean(String key, boolean defDisplayNightMode) {
        return prefs.getBoolean(key, defDisplayNightMode);
    }

    public static void remove2(String key) {
        prefs.edit()
                .remove(key)
                .apply();
    }
}
