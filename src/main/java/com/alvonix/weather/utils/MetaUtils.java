/*
 * Reads the app's ids and keys from the manifest meta-data through AMetaUtils, each with a default
 * when missing.
 */
package com.alvonix.weather.utils;

import android.content.Context;

import com.obmevel.android.common.utils.AMetaUtils;

/**
 * The app's keys from the manifest's meta-data.
 */
public class MetaUtils extends AMetaUtils {

    public static String getBuglyAppId(Context context) {
        return getMetaAsString(context, "BUGLY_APPID", "");
    }

    public static String getChannel(Context context) {
        // A missing channel reads as "0".
        return getMetaAsString(context, "CHANNEL", "0");
    }

    public static String getHefengApiKey(Context context) {
        return getMetaAsString(context, "HEFENG_KEY", "");
    }
}
