/*
 * Tracks power and connectivity state. At construction it registers a broadcast receiver on the
 * given context, and it passes each change on to the EventDatabase singleton. The receiver sets
 * the public fields first and then notifies the database.
 */
package com.lanrera.android.stat.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.stat.db.EventDatabase;

public class NetworkStatusMonitor {

    /**
     * Both flags start false and change only when a matching broadcast arrives.
     */
    public boolean online;
    public boolean powerConnected;
    public String networkType;
    private EventDatabase database;

    public NetworkStatusMonitor(Context context) {
        database = EventDatabase.getInstance();

        // Read once here; after that it is refreshed only by connectivity broadcasts.
        this.networkType = NetworkUtils.getNetWorkType(context);

        PowerNetworkReceiver receiver = new PowerNetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter);
    }

    class PowerNetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
                powerConnected = true;
                database.onPowerStatusChanged(true);
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
                powerConnected = false;
                database.onPowerStatusChanged(false);
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                online = NetworkUtils.isOnline(context);
                networkType = NetworkUtils.getNetWorkType(context);
                Logger.d("StatusManager", "CONNECTIVITY_ACTION, isOnline = " + online + ", type = " + networkType);
                database.onNetworkStatusChanged(online);
            }
        }
    }
}
