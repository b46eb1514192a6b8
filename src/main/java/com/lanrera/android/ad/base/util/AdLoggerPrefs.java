/*
 * Wraps one private SharedPreferences file as an eagerly created singleton for storing and reading
 * long values.
 */
package com.lanrera.android.ad.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrera.android.utils.AppUtils;

/**
 * 封装SharedPreferences
 */
public class AdLoggerPrefs {

    private SharedPreferences prefs;
    /**
     * Built when the class loads, so the app context from AppUtils must already be available then.
     */
    private static AdLoggerPrefs instance = new AdLoggerPrefs();

    private AdLoggerPrefs() {
        prefs = AppUtils.getContext().getSharedPreferences("ZxAdLogger", Context.MODE_PRIVATE);
    }

    public static AdLoggerPrefs getInstance() {
        return instance;
    }

    public boolean saveLong(String key, long value) {
        ensureInitialized();
        // commit writes synchronously and returns whether the write succeeded.
        return prefs.edit().putLong(key, value).commit();
    }

    public long getLong(String key) {
        ensureInitialized();
        // A missing key reads as 0.
        return prefs.getLong(key, 0);
    }

    private void ensureInitialized() {
        if (prefs == null) {
            throw new RuntimeException("mSharedPreferences is null, please call the init");
        }
    }
}
