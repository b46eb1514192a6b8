/*
 * Wraps one EventQueue for the whole process and forwards saves and status changes to it.
 */
package com.lanrera.android.stat.db;

import com.lanrera.android.stat.ZxStatApi;

/**
 * The process's event store: events are queued to the database thread, and the queue is told of
 * power and network changes so it can start a batch upload. Created on first use after
 * {@link ZxStatApi#init}.
 */
public class EventDatabase {
    private static volatile EventDatabase sInstance;

    private final EventQueue queue;

    /**
     * ZxStatApi.getContext() is read here, so the first getInstance call must come after
     * ZxStatApi.init.
     */
    private EventDatabase() {
        queue = new EventQueue(ZxStatApi.getContext());
        queue.paused = false;
        // counts (and trims) the stored events, then checks whether a batch is due
        queue.dropEvents();
    }

    public static EventDatabase getInstance() {
        if (sInstance == null) {
            synchronized (EventDatabase.class) {
                if (sInstance == null) {
                    sInstance = new EventDatabase();
                }
            }
        }
        return sInstance;
    }

    public void saveEvent(Event event) {
        queue.saveEvent(event);
    }

    public void onNetworkStatusChanged(boolean online) {
        // The flag is set before the check is requested, so the check sees the new state.
        queue.online = online;
        queue.requestStatusCheck();
    }

    public void onPowerStatusChanged(boolean powerConnected) {
        // The flag is not kept; the call only asks for a fresh check.
        queue.requestStatusCheck();
    }
}
