/*
 * Static helpers over Android SharedPreferences. Each method opens the named file in private mode
 * through getSharedPreferencesEdit. It then writes one typed value through an Editor, reads one
 * value with a fallback, clears the file, or returns every entry. Writes use apply(), which
 * updates the in-memory copy at once and saves to disk in the background, so a read right after a
 * write sees the new value. The constants name a device-info file and its keys.
 */
package com.mirenor.client.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SPUtils {

    /**
     * Pass this as fileName. The four keys below are entries stored in that file.
     */
    public static final String SP_DEVICES_INFO_FILE = "sp_dev_info_file";
    public static final String SP_DEVICES_INFO_KEY_ANGLE = "sp_dev_info_key_angle";
    public static final String SP_DEVICES_INFO_KEY_MAC = "sp_dev_info_mac";
    public static final String SP_DEVICES_INFO_KEY_IMEI = "sp_dev_info_imei";
    public static final String SP_DEVICES_INFO_KEY_IMSI = "sp_dev_info_imsi";

    /**
     * Removes every key in the named file only; other files are untouched.
     */
    public static void clear(Context context, String fileName) {
        SharedPreferences spEdit = getSharedPreferencesEdit(context, fileName);
        SharedPreferences.Editor edit = spEdit.edit();
        edit.clear();
        edit.apply();
    }

    /**
     * Passing a null val removes the key, as SharedPreferences treats putString with null as a
     * remove.
     */
    public static void writeString(Context context, String fileName, String key, String val) {
        SharedPreferences spEdit = getSharedPreferencesEdit(context, fileName);
        SharedPreferences.Editor edit = spEdit.edit();
        edit.putString(key, val);
        edit.apply();
    }

    public static void writeLong(Context context, String fileName, String key, long val) {
        SharedPreferences spEdit = getSharedPreferencesEdit(context, fileName);
        SharedPreferences.Editor edit = spEdit.edit();
        edit.putLong(key, val);
        edit.apply();
    }

    public static void writeInt(Context context, String fileName, String key, int val) {
        SharedPreferences spEdit = getSharedPreferencesEdit(context, fileName);
        SharedPreferences.Editor edit = spEdit.edit();
        edit.putInt(key, val);
        edit.apply();
    }

    public static void writeBoolean(Context context, String fileName, String key, boolean val) {
        SharedPreferences spEdit = getSharedPreferencesEdit(context, fileName);
        SharedPreferences.Editor edit = spEdit.edit();
        edit.putBoolean(key, val);
        edit.apply();
    }

    public static void writeFloat(Context context, String fileName, String key, float val) {
        SharedPreferences spEdit = getSharedPreferencesEdit(context, fileName);
        SharedPreferences.Editor edit = spEdit.edit();
        edit.putFloat(key, val);
        edit.apply();
    }

    /**
     * Returns def when the key is absent. If the key holds another type, SharedPreferences throws
     * ClassCastException: after writeInt(ctx, f, "k", 3), getStringValue(ctx, f, "k", "") throws.
     */
    public static String getStringValue(Context context, String fileName, String key, String def) {
        SharedPreferences spEdit = getSharedPreferencesEdit(context, fileName);
        return spEdit.getString(key, def);
    }

    public static int getIntValue(Context context, String fileName, String key, int def) {
        SharedPreferences spEdit = getSharedPreferencesEdit(context, fileName);
        return spEdit.getInt(key, def);
    }

    public static long getLongValue(Context context, String fileName, String key, long def) {
        SharedPreferences spEdit = getSharedPreferencesEdit(context, fileName);
        return spEdit.getLong(key, def);
    }

    public static boolean getBooleanValue(Context context, String fileName, String key, boolean def) {
        SharedPreferences spEdit = getSharedPreferencesEdit(context, fileName);
        return spEdit.getBoolean(key, def);
    }

    public static float getFloatValue(Context context, String fileName, String key, float def) {
        SharedPreferences spEdit = getSharedPreferencesEdit(context, fileName);
        return spEdit.getFloat(key, def);
    }

    /**
     * MODE_PRIVATE limits the file to this app. Within one process, each name maps to the same
     * cached SharedPreferences instance.
     */
    private static SharedPreferences getSharedPreferencesEdit(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * SharedPreferences documents the returned map as one that must not be modified.
     */
    public static Map<String, ?> getAll(Context context, String fileName) {
        SharedPreferences spEdit = getSharedPreferencesEdit(context, fileName);
        return spEdit.getAll();
    }

}
