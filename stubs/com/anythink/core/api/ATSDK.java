// Stand-in for AnyThink's ATSDK (only the log switch the Fish provider sets).
package com.anythink.core.api;

public class ATSDK {
    private static boolean sNetworkLogDebug;

    public static void setNetworkLogDebug(boolean debug) {
        sNetworkLogDebug = debug;
    }

    public static boolean isNetworkLogDebug() {
        return sNetworkLogDebug;
    }
}
