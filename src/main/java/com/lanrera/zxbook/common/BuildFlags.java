/*
 * These are public static, non-final switches. The ads and release flags are copied from the
 * host's BuildConfig when the class loads; the rest are fixed literals.
 */
package com.lanrera.zxbook.common;

import com.alvonix.weather.BuildConfig;

/**
 * Build-time switches of the reader. The reader ships inside the weather app (com.alvonix.weather)
 * as an SDK build; the vendor-channel flags stay off. The release/test switches follow the host's
 * build type.
 */
public class BuildFlags {
    /** The reader is hosted by another app rather than built as a standalone app. */
    public static boolean isSdkBuild = true;
    /** The host is the weather app. */
    public static boolean isWeather = true;
    public static boolean isNewsWeather = false;
    public static boolean isZhaoxi = false;
    /**
     * Fixed at false, so AuthType.supportMZ reports no support in this build.
     */
    public static boolean isMeizu = false;
    public static boolean isHuawei = false;
    public static boolean isVivo = false;
    /** Recharges go through the recharge plan page instead of the plain recharge page. */
    public static boolean useRechargePlan = false;
    /** The host builds without ads when its AD flag is off. */
    public static boolean adsDisabled = !BuildConfig.AD;
    /** Debug (test) builds: logging on, web contents debuggable. */
    public static boolean isNotRelease = BuildConfig.DEBUG;
    /**
     * Takes the same DEBUG value as isNotRelease, so the two start out equal.
     */
    public static boolean isLocalRelease = BuildConfig.DEBUG;
}
