package com.lanrera.zxbook.base.stat.zx;

import android.app.Application;
import android.content.Context;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.base.stat.StatSink;

import java.util.Map;

/**
 * Stat sink for the reader's own event channel (sent only when the config useZxEventV2 is on). Its SDK is not part of this build, so every call
 * is written to the log under the tag "ZxStatistics".
 */
public class ZxStatistics implements StatSink {
    private static final String TAG = "ZxStatistics";

    public ZxStatistics(Application app) {
    }

    @Override
    public void onResume(Context context) {
    }

    @Override
    public void onPageStart(String pageName) {
        Logger.d(TAG, "pageStart " + pageName);
    }

    @Override
    public void onPageEnd(String pageName) {
        Logger.d(TAG, "pageEnd " + pageName);
    }

    @Override
    public void logEvent(String event, String pageName, Map<String, String> extras) {
        Logger.d(TAG, "event " + event + " page " + pageName + " " + extras);
    }

    @Override
    public void logEventWithLevel(String event, String pageName, Map<String, String> extras, int level) {
        Logger.d(TAG, "event " + event + " page " + pageName + " " + extras + " level " + level);
    }

    @Override
    public void logEventDelayed(String event, String pageName, Map<String, String> extras) {
        logEvent(event, pageName, extras);
    }

    @Override
    public void release(Context context) {
    }
}
