/*
 * Device lookups that first query vendor telephony and build classes by reflection, then fall back
 * to standard Android APIs or the parent class's implementation. IMEI, device ID, model and the
 * vendor device ID are cached in static fields, so a found value is shared by all instances and
 * not looked up again, while the guest ID is cached per instance. Reflection failures are logged
 * and passed over, so each getter moves on to its next source instead of throwing.
 */
package com.lanrera.android.utils.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.reflect.ReflectHelper;
import com.lanrera.android.utils.reflect.SystemProperties;

import java.net.NetworkInterface;
import java.net.SocketException;

class MzDevice extends DefaultDevice {
    /**
     * Static, so shared across instances; getImei and getModel return any non-null value, even an
     * empty one, without retrying.
     */
    private static String imei;
    private static String deviceId;
    private static String model;
    private static String mzDeviceId;
    /**
     * Per instance, unlike the other caches.
     */
    private String guestDeviceId;

    /**
     * Sources in order: the no-argument static getDeviceId on the android.telephony vendor class,
     * the (Context, slot 0) overload on the second vendor class, then
     * TelephonyManager.getDeviceId. Each runs only while the result is still empty; if all fail
     * the field stays empty and the next call tries again.
     */
    private String getMzDeviceId(Context context) {
        if (TextUtils.isEmpty(mzDeviceId)) {
            try {
                // 调用android.telephony.MzTelephonyManager
                mzDeviceId = (String) ReflectHelper.invokeStatic("android.telephony.MzTelephonyManager", "getDeviceId", null, null);
            } catch (Exception e) {
                Logger.e("MzDevice", "getMzImei error: " + e.getMessage());
            }

            if (TextUtils.isEmpty(mzDeviceId)) {
                try {
                    // 调用com.meizu.telephony.MzTelephonymanager
                    mzDeviceId = (String) ReflectHelper.invokeStatic("com.meizu.telephony.MzTelephonymanager", "getDeviceId",
                            new Class[]{Context.class, int.class},
                            new Object[]{context, 0});

                } catch (Exception e) {
                    Logger.e("MzDevice", "getMzImei error: " + e.getMessage());
                }
            }

            if (TextUtils.isEmpty(mzDeviceId)) {
                // 调用android.telephony.TelephonyManager
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    try {
                        // Needs phone-state permission; without it the SecurityException is logged
                        // and the result stays empty.
                        mzDeviceId = telephonyManager.getDeviceId();
                    } catch (SecurityException e) {
                        Logger.e("MzDevice", "getMzImei error: " + e.getMessage());
                    }
                }
            }
        }

        return mzDeviceId;
    }

    /**
     * Copies getMzDeviceId's result into a second static field; both stay empty and are retried
     * together when no source answers.
     */
    @Override
    public String getDeviceId(Context context) {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getMzDeviceId(context);
        }
        return deviceId;
    }

    /**
     * Tries the same two reflective calls as getMzDeviceId, skipping TelephonyManager, then falls
     * back to the parent's guest ID; a non-empty result is kept for this instance.
     */
    @Override
    public String getGuestDeviceId(Context context) {

        if (TextUtils.isEmpty(guestDeviceId)) {
            try {
                // 调用android.telephony.MzTelephonyManager
                guestDeviceId = (String) ReflectHelper.invokeStatic("android.telephony.MzTelephonyManager", "getDeviceId", null, null);
            } catch (Exception e) {
                Logger.e("MzDevice", "getGuestDeviceId error1: " + e.getMessage());
            }
        }
        if (TextUtils.isEmpty(guestDeviceId)) {
            try {
                // 调用com.meizu.telephony.MzTelephonymanager
                guestDeviceId = (String) ReflectHelper.invokeStatic("com.meizu.telephony.MzTelephonymanager", "getDeviceId",
                        new Class[]{Context.class, int.class},
                        new Object[]{context, 0});

            } catch (Exception e) {
                Logger.e("MzDevice", "getGuestDeviceId error2: " + e.getMessage());
            }
        }
        if (TextUtils.isEmpty(guestDeviceId)) {
            guestDeviceId = super.getGuestDeviceId(context);
        }
        return guestDeviceId;
    }


    /**
     * These reflective calls use the three-argument invokeStatic. When both give null or empty,
     * the parent's IMEI is cached: an empty parent result is kept for good, while null means a
     * retry next call.
     */
    @Override
    public String getImei(Context context) {
        if (imei != null) {
            return imei;
        }
        try {
            imei = (String) ReflectHelper.invokeStatic("android.telephony.MzTelephonyManager", "getDeviceId", null);
        } catch (Exception e) {
            Log.e("MzDevice", "getIMEI :" + e.getMessage());
        }

        if (TextUtils.isEmpty(imei)) {
            try {
                imei = (String) ReflectHelper.invokeStatic("com.meizu.telephony.MzTelephonymanager", "getDeviceId", null);
            } catch (Exception e) {
                Log.e("MzDevice", "getIMEI :" + e.getMessage());
            }
        }

        if (imei != null && imei.length() > 0) {
            return imei;
        } else {
            Log.e("MzDevice", "Get Mz Device IMEI " + imei);
            imei = super.getImei(context);
            return imei;
        }
    }

    @Override
    public String getMac(Context context) {
        // From API 23 the MAC comes from the wlan0 interface; if the interface or its address is
        // missing, a SocketException occurs, or on older versions, WifiManager's connection info
        // is used, yielding null when the service or info is unavailable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String interfaceName = "wlan0";
            try {
                NetworkInterface intf = NetworkInterface.getByName(interfaceName);
                if (intf != null) {
                    byte[] mac = intf.getHardwareAddress();
                    // 取不到硬件地址时改用 WifiManager
                    if (mac != null) {
                        // Each byte becomes two uppercase hex digits, colon-separated after the
                        // first; %02X treats a Byte as unsigned, e.g. {0x0A, -1} gives 0A:FF.
                        StringBuilder buf = new StringBuilder();
                        for (byte aMac : mac) {
                            if (buf.length() == 0) {
                                buf.append(String.format("%02X", aMac));
                            } else {
                                buf.append(String.format(":%02X", aMac));
                            }
                        }
                        return buf.toString();
                    }
                }
            } catch (SocketException e) {
                Log.e("MzDevice", "getMacAddress: " + e.toString());
            }
        }

        WifiManager wifimanager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifimanager == null) {
            return null;
        }
        WifiInfo wifiinfo = wifimanager.getConnectionInfo();
        if (wifiinfo == null) {
            return null;
        }
        return wifiinfo.getMacAddress();
    }

    /**
     * Reads the vendor MZ_MODEL static field; null or unknown in any case is replaced by the
     * parent's model, and any non-null result is cached statically.
     */
    @Override
    public String getModel() {
        if (model != null) {
            return model;
        }

        try {
            model = (String) ReflectHelper.getStaticField("android.os.BuildExt", "MZ_MODEL");
        } catch (Exception e) {
            Logger.w("MzDevice", "getModel error: " + e.getMessage());
        }

        if (model == null || model.equalsIgnoreCase("unknown")) {
            model = super.getModel();
        }
        return model;
    }

    /**
     * From API 26 the ro.serialno property is preferred, with Build.getSerial as fallback;
     * getSerial throws SecurityException without phone-state permission, which yields an empty
     * string. Older versions read Build.SERIAL.
     */
    @Override
    public String getSn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                String s = SystemProperties.get("ro.serialno");
                if (s == null || s.length() == 0) {
                    s = Build.getSerial();
                }
                return s;

            } catch (SecurityException e) {
                Logger.e("MzDevice", "", e);
                return "";
            }
        }

        return Build.SERIAL;
    }
}
