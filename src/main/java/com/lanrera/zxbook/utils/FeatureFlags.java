/*
 * Maps build flags to feature switches: the four online checks return the inverse of
 * BuildFlags.isWeather, isOfflineMode returns it directly, and isTestMode mirrors
 * BuildFlags.isNewsWeather.
 */
package com.lanrera.zxbook.utils;

import com.lanrera.zxbook.common.BuildFlags;

public class FeatureFlags {

    public static boolean isTestMode() {
        return BuildFlags.isNewsWeather;
    }

    public static boolean isOnlineSupported() {
        return !BuildFlags.isWeather;
    }

    public static boolean isOnlineEnabled() {
        return !BuildFlags.isWeather;
    }

    public static boolean isOnlineAllowed() {
        return !BuildFlags.isWeather;
    }

    public static boolean isOnlineReady() {
        return !BuildFlags.isWeather;
    }


    public static boolean isOfflineMode() {
        return BuildFlags.isWeather;
    }
}
