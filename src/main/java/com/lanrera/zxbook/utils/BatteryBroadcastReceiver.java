/*
 * Keeps the latest battery percentage from the sticky battery-changed broadcast once register is
 * called; getBatteryLevel returns 0 until the first broadcast arrives.
 */
package com.lanrera.zxbook.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;

public class BatteryBroadcastReceiver extends BroadcastReceiver {

    private static final BatteryBroadcastReceiver instance = new BatteryBroadcastReceiver();

    public static BatteryBroadcastReceiver getInstance() {
        return instance;
    }

    private int batteryLevel;

    private BatteryBroadcastReceiver() {
    }

    public void register() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        AppUtils.getContext().registerReceiver(this, filter);
    }

    public void unregister() {
        // Only valid after register, because unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        AppUtils.getContext().unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra("level", 0);
        int scale = intent.getIntExtra("scale", 0);
        // Scales the raw level to a percentage using integer division, so level 45 of scale 50
        // gives 90, and 7 of 9 gives 77.
        level = level * 100 / scale;
        Logger.d("battery = " + level);
        batteryLevel = level;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }
}
