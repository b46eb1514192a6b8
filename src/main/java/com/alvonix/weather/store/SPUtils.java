/*
 * Wraps one private SharedPreferences file and picks the typed put or get from the runtime type of
 * the value or the default.
 */
package com.alvonix.weather.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in one preferences file; a value is stored and read back by the type of the
 * value (or default) given.
 */
public class SPUtils {
    public static final String FILE_NAME = "share_data";

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type, such as a Double, is stored as its text, so it reads back only as a
            // String.
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // The fallback casts the default to String, so a null or String default reads a string,
        // and any other type, such as a Double, throws ClassCastException. The default's type must
        // also match the type the key was put with, since SharedPreferences rejects a mismatched
        // type.
        return sp.getString(key, (String) defaultObject);
    }

    public static boolean contains(Context context, String key) {
        return sp(context).contains(key);
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
