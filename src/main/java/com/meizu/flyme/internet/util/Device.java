/*
 * Static lookups that return null instead of throwing, whether the system refuses the request or
 * has no value.
 */
package com.meizu.flyme.internet.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * The device's identifiers; null where the system does not give them.
 */
public class Device {
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String id(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String sn() {
        try {
            String serial = Build.getSerial();
            // Build.UNKNOWN is the system's placeholder for an unreadable serial; it becomes null
            // here.
            return Build.UNKNOWN.equals(serial) ? null : serial;
        } catch (Exception e) {
            return null;
        }
    }
}
