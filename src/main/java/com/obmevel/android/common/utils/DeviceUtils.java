/*
 * Collects device identifiers: build fields, a hashed telephony ID, the Wi-Fi MAC, the serial and
 * the Android ID. Every lookup swallows exceptions and falls back to an empty string or another
 * source, so callers get a value rather than an error. getImei tries several telephony getters in
 * turn, and getId builds on it.
 */
package com.obmevel.android.common.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.net.NetworkInterface;

public class DeviceUtils {

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Returns the MD5 text of the telephony ID when one is found; otherwise it falls back to
     * UUIDUtils.getAsString.
     */
    public static String getId(Context context) {
        try {
            String deviceId = getImei(context);
            if (!empty(deviceId)) {
                return DigestUtils.md5AsString(deviceId);
            }
        } catch (Throwable t) {
        }
        return UUIDUtils.getAsString();
    }

    /**
     * Tries WifiManager first and falls back to the wlan0 interface; the result has no colons. It
     * is "" when there is no Wi-Fi service and no wlan0. It can be null when WifiInfo returns a
     * null address and wlan0 is absent.
     */
    public static String getMACAddress(Context context) {
        String mac = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    mac = wifiInfo.getMacAddress();
                    if (validMac(mac)) {
                        mac = replace(mac, ":", "");
                    }
                }
            }
            // Checked again after stripping, so a hidden or missing Wi-Fi address still reaches
            // the fallback. A valid stripped address passes, because the placeholder test compares
            // the colon form.
            if (!validMac(mac)) {
                NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
                if (networkInterface != null) {
                    byte[] addressBytes = networkInterface.getHardwareAddress();
                    mac = ConvertMacByte2String(addressBytes);
                }
            }
        } catch (Throwable t) {
        }
        return mac;
    }

    // 02:00:00:00:00:00 is the placeholder the system returns when the real address is hidden
    private static boolean validMac(String mac) {
        return valid(mac) && !mac.equals("02:00:00:00:00:00");
    }

    /**
     * Writes each byte as two lowercase hex digits with no separators, so {0x0A, 0xFF} gives
     * "0aff". Null input gives "".
     */
    private static String ConvertMacByte2String(byte[] macByte) {
        StringBuffer result = new StringBuffer();
        if (macByte != null) {
            for (int i = 0; i < macByte.length; i++) {
                result.append(String.format("%02x", macByte[i] & 0xFF));
            }
        }
        return result.toString();
    }

    public static String getSerial() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On O and later the call may throw without permission; that case returns "".
                return Build.getSerial();
            } else {
                return Build.SERIAL;
            }
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * Tries slot 0, then slot 1, of getImei, then the same two slots of getDeviceId. Last comes
     * the no-argument getDeviceId, whose value is returned unchecked.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String imei = invoke(tm, "getImei", 0);
                if (valid(imei)) {
                    return imei;
                }
                String imei1 = invoke(tm, "getImei", 1);
                if (valid(imei1)) {
                    return imei1;
                }
                imei = invoke(tm, "getDeviceId", 0);
                if (valid(imei)) {
                    return imei;
                }
                imei1 = invoke(tm, "getDeviceId", 1);
                if (valid(imei1)) {
                    return imei1;
                }
                return getDeviceId(tm);
            }
        } catch (Throwable t) {
        }
        return "";
    }

    private static String getDeviceId(TelephonyManager tm) {
        try {
            if (tm != null) {
                return tm.getDeviceId();
            }
        } catch (Throwable t) {
        }
        return "";
    }

    // Calls a per-slot TelephonyManager getter by reflection
    private static String invoke(TelephonyManager tm, String method, int slot) {
        // The result stays "" when the method does not exist on this TelephonyManager, the call
        // throws, or tm is null.
        String value = "";
        try {
            if (tm != null) {
                Method getImei = tm.getClass().getMethod(method, int.class);
                value = (String) getImei.invoke(tm, slot);
            }
        } catch (Throwable t) {
        }
        return value;
    }

    private static String replace(String source, String regex, String replacement) {
        return (!empty(source)) ? source.replaceAll(regex, replacement) : source;
    }

    private static boolean valid(String value) {
        // Treats null, empty and all-zero strings such as "0000" as having no value.
        return !empty(value) && !value.matches("[0]+");
    }

    private static boolean empty(String value) {
        return value == null || value.length() <= 0;
    }
}
