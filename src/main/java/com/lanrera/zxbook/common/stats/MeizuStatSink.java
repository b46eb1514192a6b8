/*
 * Sends analytics events to the Meizu UsageStatsProxy3 SDK, which the constructor initializes.
 * Every event name gets a "zx_" prefix and is tagged with "zx_" plus the app package name. Leveled
 * events and page start or stop go through logEvent. Params are copied first, so the caller's map
 * is never changed.
 */
package com.lanrera.zxbook.common.stats;

import android.app.Application;
import android.content.Context;
import android.util.AndroidRuntimeException;

import com.meizu.statsapp.v3.PkgType;
import com.meizu.statsapp.v3.UsageStatsProxy3;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.base.stat.StatSink;

import java.util.HashMap;
import java.util.Map;

public class MeizuStatSink implements StatSink {

    public MeizuStatSink(Application application) {
        UsageStatsProxy3.init(application, PkgType.APP, "YOUR_MEIZU_STATS_APP_KEY");
    }

    @Override
    public void onResume(Context context) {

    }

    @Override
    public void logEvent(String event, String page, Map<String, String> params) {
        // A null params map stays null, while a non-null one is copied before being handed to the
        // SDK.
        Map<String, String> newParams = params != null ? (new HashMap<>(params)) : params;
        event = "zx_" + event;
        UsageStatsProxy3.getInstance().onEventLib(event, page, newParams, "zx_" + AppUtils.getContext().getPackageName());
    }

    @Override
    public void logEventDelayed(String event, String page, Map<String, String> params) {
        Map<String, String> newParams = params != null ? (new HashMap<>(params)) : params;
        event = "zx_" + event;
        // The delayed variant goes to onEventRealtimeLib, whereas logEvent uses onEventLib.
        UsageStatsProxy3.getInstance().onEventRealtimeLib(event, page, newParams, "zx_" + AppUtils.getContext().getPackageName());
    }

    /**
     * The level is stored as a string under __mz_event_value__, e.g. level 3 becomes "3", and then
     * passed through logEvent, which adds the prefix once.
     */
    @Override
    public void logEventWithLevel(String event, String page, Map<String, String> params, int level) {
        Map<String, String> newParams = params == null ? (new HashMap<>()) : (new HashMap<>(params));
        // A caller-supplied __mz_event_value__ key throws in debug builds; in release builds it is
        // logged and then overwritten by the level.
        if (newParams.containsKey("__mz_event_value__")) {
            if (AppUtils.isDebug()) {
                throw new AndroidRuntimeException("");
            } else {
                Logger.e("MzStat", "mz onEventValue has contain key");
            }
        }
        newParams.put("__mz_event_value__", String.valueOf(level));
        logEvent(event, page, newParams);
    }

    @Override
    public void release(Context context) {
    }

    /**
     * Page tracking is plain events here, so the start of page "shelf" is sent as zx_on_page_start
     * with page "shelf".
     */
    @Override
    public void onPageStart(String page) {
        logEvent("on_page_start", page, null);
    }

    @Override
    public void onPageEnd(String page) {
        logEvent("on_page_stop", page, null);
    }
}
