/*
 * Stores one boolean flag per key in the private "red_point" preferences file and tells every
 * listener after each write. setRedPoint writes with apply, so getRedPoint sees the new value at
 * once while the disk write finishes later. Listeners are then called on the caller's thread with
 * the key and the new value.
 */
package com.lanrera.zxbook;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrera.android.utils.AppUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Red points ("something new here") by key, kept in preferences; listeners hear every change.
 */
public class RedPointManager {
    private static final RedPointManager instance = new RedPointManager();

    private final CopyOnWriteArrayList<RedPointListener> listeners = new CopyOnWriteArrayList<>();
    private SharedPreferences preferences;

    public static RedPointManager getInstance() {
        return instance;
    }

    /**
     * Opened on first use, so AppUtils.getContext must return a context by the time a red point is
     * first read or written.
     */
    private SharedPreferences preferences() {
        if (preferences == null) {
            preferences = AppUtils.getContext().getSharedPreferences("red_point", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public boolean getRedPoint(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public void setRedPoint(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
        // Listeners hear every write, even one that stores the value already saved.
        for (RedPointListener listener : listeners) {
            listener.onRedPointChanged(key, value);
        }
    }

    public void addListener(RedPointListener listener) {
        // Null and already registered listeners are ignored, so each listener is called once per
        // change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(RedPointListener listener) {
        listeners.remove(listener);
    }

    public interface RedPointListener {
        void onRedPointChanged(String key, boolean hasRedPoint);
    }
}
