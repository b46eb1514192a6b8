/*
 * Keeps one process-wide record of the connection kind and calls the registered listeners when it
 * changes. init stores the application context, reads the starting type from ConnectivityManager
 * and registers a receiver for connectivity broadcasts. Each broadcast re-reads the type; only
 * when it differs from the stored one is it stored and every listener called, on the thread that
 * delivers the broadcast. The query methods only read the stored type, so before init they all
 * return false.
 */
package com.lanrera.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the device's connection from the system's connectivity broadcasts and tells the
 * listeners when it changes.
 */
public class NetworkManager {

    /**
     * Takes no argument; a listener reads the new type through the getters, which already return
     * it when this runs.
     */
    public interface NetworkChangeListener {
        void onNetworkChange();
    }

    /**
     * The first check in getInstance reads this without a lock; volatile makes that double-checked
     * locking see a fully built instance.
     */
    private static volatile NetworkManager sInstance;

    private Context mContext;
    private volatile NetworkType mNetworkType;
    /**
     * Copy-on-write, so a listener may add or remove listeners inside onNetworkChange without
     * disturbing the loop that is calling it.
     */
    private final List<NetworkChangeListener> mListeners = new CopyOnWriteArrayList<>();

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkType type = readNetworkType();
            // A broadcast that keeps the same type, such as one Wi-Fi network giving way to
            // another, notifies no one.
            if (type != mNetworkType) {
                mNetworkType = type;
                for (NetworkChangeListener listener : mListeners) {
                    listener.onNetworkChange();
                }
            }
        }
    };

    public static NetworkManager getInstance() {
        if (sInstance == null) {
            synchronized (NetworkManager.class) {
                if (sInstance == null) {
                    sInstance = new NetworkManager();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        // Only the first call does anything, so the receiver is registered once.
        if (mContext != null) {
            return;
        }
        // The application context lives as long as the process, as this singleton does.
        mContext = context.getApplicationContext();
        // Read before registering, so the getters have a value before the first broadcast arrives.
        mNetworkType = readNetworkType();
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private NetworkType readNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        // Every connected type other than Wi-Fi, such as ethernet, is reported as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.MOBILE;
    }

    /**
     * Null until {@link #init(Context)} ran.
     */
    public NetworkType getNetworkType() {
        return mNetworkType;
    }

    public boolean isNetWorkConnected() {
        return mNetworkType == NetworkType.WIFI || mNetworkType == NetworkType.MOBILE;
    }

    public boolean isWifiConnected() {
        return mNetworkType == NetworkType.WIFI;
    }

    public boolean isMobileConnected() {
        return mNetworkType == NetworkType.MOBILE;
    }

    public void addNetworkChangeListener(NetworkChangeListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeNetworkChangeListener(NetworkChangeListener listener) {
        mListeners.remove(listener);
    }
}
