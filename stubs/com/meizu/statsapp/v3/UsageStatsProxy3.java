// Stand-in for the Meizu usage stats SDK (not served): events are accepted and dropped.
package com.meizu.statsapp.v3;

import android.app.Application;

import java.util.Map;

public class UsageStatsProxy3 {
    private static final UsageStatsProxy3 instance = new UsageStatsProxy3();

    public static void init(Application application, PkgType type, String appKey) {
    }

    public static UsageStatsProxy3 getInstance() {
        return instance;
    }

    public void onEventLib(String event, String page, Map<String, String> params, String pkgName) {
    }

    public void onEventRealtimeLib(String event, String page, Map<String, String> params, String pkgName) {
    }
}
