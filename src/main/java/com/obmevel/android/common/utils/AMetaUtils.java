/*
 * Reads a value from the app's manifest meta-data. getMetaAsString calls getRawMetaAsString for
 * the raw text, then strips the key out of it when the value starts with the key.
 */
package com.obmevel.android.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AMetaUtils {

    public static String getMetaAsString(Context context, String key, String defaultValue) {
        return removePrefix(key, getRawMetaAsString(context, key, defaultValue));
    }

    private static String removePrefix(String key, String value) {
        // The check looks for a leading key, but replace drops every occurrence: key "ab" with
        // value "abxab" gives "x".
        return !ObjUtils.empty(value) && value.startsWith(key) ? value.replace(key, "") : value;
    }

    public static String getRawMetaAsString(Context context, String key, String defaultValue) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null && appInfo.metaData.containsKey(key)) {
                return String.valueOf(appInfo.metaData.get(key));
            }
        } catch (Throwable t) {
        }
        // Reached when the key is absent or any lookup threw. Values that are not strings were
        // turned into text by String.valueOf above.
        return defaultValue;
    }
}
