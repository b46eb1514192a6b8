/*
 * Tracks the device's active network as a numeric type (0 none, 1 wifi, 2, 3 or 4 for mobile
 * subtypes, 100 other) together with the network's extra info, and notifies registered listeners
 * when either changes. One instance, built from the application context, reads the state once at
 * construction and registers itself for connectivity broadcasts. Each broadcast recomputes the
 * state in updateNetworkState, and listeners are called only when the type or extra info differs
 * from the previous reading. The getters return the cached fields, so they reflect the last update
 * rather than querying the system.
 */
package com.lanrera.android.hybrid.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lanrera.android.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class NetworkMonitor extends BroadcastReceiver {
    private static NetworkMonitor instance;
    /**
     * Extra-info values that getProxyType reports as "wap"; any other non-null extra info counts
     * as "net".
     */
    private static String[] wapTypes = {"cmwap", "3gwap", "uniwap", "ctwap"};
    /**
     * Mobile subtypes classed as type 2; this list is checked before the 3G list and the LTE test.
     */
    private static Integer[] twoGSubtypes = {
            TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_IDEN
    };
    private static Integer[] threeGSubtypes = {
            TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_HSPAP
    };
    ConnectivityManager connectivityManager = null;
    /**
     * 0 means no network, 1 wifi, 2 to 4 the mobile generation, 100 available but unclassified;
     * isConnected, isAtLeast2G, isWifiConnected and getNetworkTypeName all read this code.
     */
    private int networkType = 0;
    /**
     * Null on wifi or when offline, otherwise the mobile network's extra info as reported by
     * NetworkInfo.
     */
    private String extraInfo = null;
    private List<NetworkListener> listeners = new ArrayList<>();

    private NetworkMonitor(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        updateNetworkState();
        // The first update runs before registering, so the fields hold real values before any
        // broadcast arrives; its change flag is ignored here.
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static NetworkMonitor getInstance(Context context) {
        // Double-checked creation lets later calls skip the lock; the application context is used
        // so the registration is tied to the application rather than to the caller's context.
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private boolean isNetworkAvailable(NetworkInfo networkInfo) {
        return networkInfo != null && networkInfo.isAvailable();
    }

    /**
     * Matches when the references are equal or the hash codes match; an Integer's hash code is its
     * int value, so subtypes compare by value. Neither the elements nor v may be null, since
     * hashCode is called on both.
     */
    public static <T> boolean contains(final T[] array, final T v) {
        for (final T e : array)
            if (e == v || e.hashCode() == v.hashCode())
                return true;

        return false;
    }

    private boolean isWifiNetwork(NetworkInfo networkInfo) {
        return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private boolean is2GNetwork(NetworkInfo networkInfo) {
        return contains(twoGSubtypes, networkInfo.getSubtype());
    }

    private boolean is3GNetwork(NetworkInfo networkInfo) {
        return contains(threeGSubtypes, networkInfo.getSubtype());
    }

    private boolean is4GNetwork(NetworkInfo networkInfo) {
        return networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE;
    }

    /**
     * Classification order matters: wifi is tested first by type, then the subtype against the 2G
     * list, the 3G list and LTE. For example, an available connection with subtype HSPA gives type
     * 3 with its extra info. Returns true only when the type or extra info differs from before, so
     * a broadcast that changes nothing notifies no one.
     */
    private synchronized boolean updateNetworkState() {
        int oldNetworkType = networkType;
        String oldExtraInfo = extraInfo;

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isNetWorkAvailable = isNetworkAvailable(networkInfo);

        if (isNetWorkAvailable) {
            if (isWifiNetwork(networkInfo)) {
                extraInfo = null;
                networkType = 1;
            } else if (is2GNetwork(networkInfo)) {
                extraInfo = networkInfo.getExtraInfo();
                networkType = 2;
            } else if (is3GNetwork(networkInfo)) {
                extraInfo = networkInfo.getExtraInfo();
                networkType = 3;
            } else if (is4GNetwork(networkInfo)) {
                extraInfo = networkInfo.getExtraInfo();
                networkType = 4;
            } else {
                extraInfo = networkInfo.getExtraInfo();
                networkType = 100;
            }
        } else {
            extraInfo = null;
            networkType = 0;
        }
        boolean networkChanged = false;
        if (oldNetworkType != networkType || !StringUtil.equals(oldExtraInfo, extraInfo)) {
            networkChanged = true;
        }
        return networkChanged;
    }

    public int getNetworkType() {
        return this.networkType;
    }

    /**
     * Null and duplicate listeners are ignored, so each listener is called once per change.
     */
    public void addListener(NetworkListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public String getNetworkTypeName() {
        switch (this.networkType) {
            case 1:
                return "wifi";
            case 2:
                return "2g";
            case 3:
                return "3g";
            case 4:
                return "4g";
            case 0:
                return "none";
            default:
                return "unknown";
        }
    }

    public void removeListener(NetworkListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    /**
     * Null when there is no extra info, which is the case on wifi or offline; otherwise "wap" when
     * the extra info matches a wapTypes entry, else "net".
     */
    public String getProxyType() {
        if (this.extraInfo == null) {
            return null;
        } else {
            return contains(wapTypes, this.extraInfo) ? "wap" : "net";
        }
    }

    public boolean isConnected() {
        return this.networkType > 0;
    }

    /**
     * True for any code above 1, including 100 for unclassified networks; wifi, code 1, gives
     * false.
     */
    public boolean isAtLeast2G() {
        return this.networkType > 1;
    }

    public boolean isWifiConnected() {
        return this.networkType == 1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Listeners receive the new type, its name and the extra info, read after the update.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            if (updateNetworkState()) {
                for (NetworkListener listener : listeners) {
                    listener.onChange(this.networkType, getNetworkTypeName(), this.extraInfo);
                }
            }
        }
    }

    /**
     * Callback run on the thread that delivers the connectivity broadcast.
     */
    public interface NetworkListener {
        void onChange(int networkType, String networkTypeName, String extraInfo);
    }
}
