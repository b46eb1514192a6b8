/*
 * Answers each DeviceInfo query straight from a system service or Build, null-checking or catching
 * failed reads. getImei and getGuestDeviceId both build on getDeviceId.
 */
package com.lanrera.android.utils.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;

/**
 * Identifiers from the plain Android APIs; a value the platform withholds (no permission, no
 * radio) comes back null.
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
class DefaultDevice implements DeviceInfo {

    @Override
    public String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String getDeviceId(Context context) {
        // Without a telephony service, as on a device with no phone radio, null is returned before
        // any read.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }
        // On newer Android levels this read throws a SecurityException without privileged access;
        // any exception becomes a warning and null.
        try {
            return tm.getDeviceId();
        } catch (Exception e) {
            Logger.w("DefaultDevice", "getDeviceId: " + e.getMessage());
            return null;
        }
    }

    /**
     * The device id, or the Android id where the device id is withheld.
     */
    @Override
    public String getGuestDeviceId(Context context) {
        String id = getDeviceId(context);
        // An empty id falls back as well as a null one.
        return TextUtils.isEmpty(id) ? getAndroidId(context) : id;
    }

    @Override
    public String getImei(Context context) {
        return getDeviceId(context);
    }

    @Override
    public String getMac(Context context) {
        // Taken from the application context, since a WifiManager fetched from an activity context
        // can keep that activity alive.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        // Null when Wi-Fi gives no connection info.
        return info == null ? null : info.getMacAddress();
    }

    @Override
    public String getModel() {
        return Build.MODEL;
    }

    @Override
    public String getSn() {
        // From API 26 Build.SERIAL is a placeholder; the serial is read with Build.getSerial(),
        // which needs phone-state permission, and the placeholder is kept where it is refused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                return Build.getSerial();
            } catch (SecurityException e) {
                Logger.w("DefaultDevice", "getSn: " + e.getMessage());
            }
        }
        return Build.SERIAL;
    }
}
