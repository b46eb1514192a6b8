/*
 * Turns each API call into an Event and hands it to EventDatabase to save. A caller's map is
 * copied first, so keys added here never reach the caller's map. error() and onEventValue() write
 * a reserved key into the copy: a stack trace under KEY_DESC or the value under KEY_VALUE. If the
 * caller already used that key, they log it and then overwrite it. init() must run first: it
 * stores the context that the lazily built Device and Session use, and it creates the
 * NetworkStatusMonitor that every Event reads its network type from.
 */
package com.lanrera.android.stat;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.stat.db.Event;
import com.lanrera.android.stat.db.EventDatabase;
import com.lanrera.android.stat.prop.Device;
import com.lanrera.android.stat.prop.Session;
import com.lanrera.android.stat.utils.NetworkStatusMonitor;

import java.util.HashMap;
import java.util.Map;

public class ZxStatManager {
    /**
     * Eager singleton; its fields stay null until init() or the lazy getters fill them.
     */
    private static final ZxStatManager sInstance = new ZxStatManager();
    Context mContext;

    Device mDevice;
    NetworkStatusMonitor mStatusManager;
    Session mSession;

    private ZxStatManager() {
    }

    public static ZxStatManager getInstance() {
        return sInstance;
    }

    /**
     * Makes a shallow HashMap copy. A null map is returned as null rather than as an empty map;
     * only error() and onEventValue() replace null, because they must add a key.
     */
    private Map<String, String> getUxipMap(Map<String, String> map) {
        if (map == null) {
            return map;
        }
        return new HashMap<>(map);
    }

    void end(String page, Map<String, String> map) {
        Map<String, String> uxipMap = getUxipMap(map);
        Event event = new Event(page, Event.TYPE_PAGE_END, uxipMap);
        EventDatabase.getInstance().saveEvent(event);
    }

    void error(String name, Map<String, String> map, Throwable throwable) {
        Map<String, String> uxipMap = getUxipMap(map);
        // error() needs a map to hold the trace, e.g. error("x", null, t) stores a map holding
        // only KEY_DESC.
        if (uxipMap == null) {
            uxipMap = new HashMap<>();
        }
        // Tests the caller's map, not the copy; the caller's entry is still overwritten on the
        // next step.
        if (map != null && map.containsKey(Event.KEY_DESC)) {
            Logger.e("error contains key " + Event.KEY_DESC);
        }
        uxipMap.put(Event.KEY_DESC, Log.getStackTraceString(throwable));

        Event event = new Event(name, Event.TYPE_ERROR, uxipMap);
        EventDatabase.getInstance().saveEvent(event);
    }

    public Device getDevices() {
        // Built on first call with mContext; before init() that context is null.
        if (mDevice == null) {
            mDevice = new Device(mContext);
        }
        return mDevice;
    }

    public Session getSession() {
        if (mSession == null) {
            mSession = new Session(mContext);
        }
        return mSession;
    }

    public NetworkStatusMonitor getStatusManager() {
        return mStatusManager;
    }

    void init(Application context) {
        mContext = context;
        // The returned instance is not kept; later calls fetch it again through getInstance().
        EventDatabase.getInstance();
        // Must exist before any Event is built, because Event's constructor reads networkType from
        // it.
        mStatusManager = new NetworkStatusMonitor(context);
    }

    void onEvent(String event, Map<String, String> map) {
        Map<String, String> uxipMap = getUxipMap(map);
        Event eventObj = new Event(event, Event.TYPE_EVENT, uxipMap);
        EventDatabase.getInstance().saveEvent(eventObj);
    }

    void onEventValue(String event, Map<String, String> map, int value) {
        Map<String, String> uxipMap = getUxipMap(map);
        if (uxipMap == null) {
            uxipMap = new HashMap<>();
        }
        if (map != null && map.containsKey(Event.KEY_VALUE)) {
            Logger.e("error contains key " + Event.KEY_VALUE);
        }
        // Stored as a decimal string because the map is string-to-string, e.g. 42 becomes "42".
        uxipMap.put(Event.KEY_VALUE, String.valueOf(value));

        Event eventObj = new Event(event, Event.TYPE_EVENT_VALUE, uxipMap);
        EventDatabase.getInstance().saveEvent(eventObj);
    }

    void start(String page, Map<String, String> map) {
        Map<String, String> uxipMap = getUxipMap(map);
        Event event = new Event(page, Event.TYPE_PAGE_START, uxipMap);
        EventDatabase.getInstance().saveEvent(event);
    }
}
