// Stand-in for com.common.utils.DevicesUtils: the debug switch the red-packet client sets.
package com.common.utils;

public final class DevicesUtils {
    private static volatile boolean sDebug;

    public static void setIsDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }
}
