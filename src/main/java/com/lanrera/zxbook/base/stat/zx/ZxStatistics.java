/*
 * Forwards page and event stats to ZxStatApi, which the constructor initialises with the
 * application, so an instance must exist before any stats are sent. Every event gets a copy of its
 * extras with the page name added, so the caller's map is never changed.
 */
package com.lanrera.zxbook.base.stat.zx;

import android.app.Application;
import android.content.Context;

import com.lanrera.android.stat.ZxStatApi;
import com.lanrera.zxbook.base.stat.StatSink;

import java.util.HashMap;
import java.util.Map;

/**
 * Stat sink for the reader's own event channel (ZxStatApi); added only when the config
 * useZxEventV2 is on. The page name travels as the "page" property.
 */
public class ZxStatistics implements StatSink {

    public ZxStatistics(Application app) {
        ZxStatApi.init(app);
    }

    @Override
    public void onResume(Context context) {
    }

    @Override
    public void onPageStart(String pageName) {
        // Page starts and ends pass null as the second argument to ZxStatApi.
        ZxStatApi.start(pageName, null);
    }

    @Override
    public void onPageEnd(String pageName) {
        ZxStatApi.end(pageName, null);
    }

    @Override
    public void logEvent(String event, String pageName, Map<String, String> extras) {
        ZxStatApi.onEvent(event, withPage(pageName, extras));
    }

    @Override
    public void logEventWithLevel(String event, String pageName, Map<String, String> extras, int level) {
        // The level is sent as the event's value, along with the same extras and page name as
        // logEvent.
        ZxStatApi.onEventValue(event, withPage(pageName, extras), level);
    }

    @Override
    public void logEventDelayed(String event, String pageName, Map<String, String> extras) {
        // No delay is applied; the event goes out straight away through logEvent.
        logEvent(event, pageName, extras);
    }

    @Override
    public void release(Context context) {
    }

    private static Map<String, String> withPage(String pageName, Map<String, String> extras) {
        Map<String, String> map = extras == null ? new HashMap<>() : new HashMap<>(extras);
        // Overwrites any "page" key the caller passed; for example extras {page=a, id=3} with
        // pageName b give {page=b, id=3}.
        map.put("page", pageName);
        return map;
    }
}
