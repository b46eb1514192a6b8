/*
 * Sorts the current network into short string labels and answers whether the device is online or
 * on Wi-Fi, using ConnectivityManager and, for mobile data, TelephonyManager. Each method is
 * static and returns a fallback value, instead of throwing, when a permission or system service is
 * missing.
 */
package com.lanrera.android.stat.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class NetworkUtils {

    /**
     * Labels that getNetWorkType returns; "none" means no connected active network, and "unknown"
     * means no ConnectivityManager.
     */
    public static final String NETWORK_TYPE_2G = "2g";
    public static final String NETWORK_TYPE_3G = "3g";
    public static final String NETWORK_TYPE_4G = "4g";
    public static final String NETWORK_TYPE_WAP = "wap";
    public static final String NETWORK_TYPE_WIFI = "wifi";
    public static final String NETWORK_TYPE_MOBILE = "mobile";
    public static final String NETWORK_TYPE_UNKNOWN = "unknown";
    public static final String NETWORK_TYPE_INVALID = "none";


    private static final String TAG = "NetworkUtils";

    /**
     * Returns "" without READ_PHONE_STATE, "unknown" without a ConnectivityManager, "none" when
     * nothing is connected, and "wifi" for Wi-Fi. For mobile data it returns "wap", a generation
     * label or "mobile". Any other type name, such as Ethernet, also leaves "". Example: a
     * connected mobile network with no default proxy host, where TelephonyManager reports LTE,
     * returns "4g".
     */
    public static String getNetWorkType(Context context) {
        String netType = "";

        int hasReadPhoneStatePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (hasReadPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            return netType; //若无READ_PHONE_PERMISSION权限，无法获取网络类型
        }

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            netType = NETWORK_TYPE_UNKNOWN;
            return netType; // 未知网络
        }

        NetworkInfo info = connectivity.getActiveNetworkInfo();

        if (info == null || !info.isConnected()) {
            netType = NETWORK_TYPE_INVALID;
            return netType; // Invalid
        }

        String typeName = info.getTypeName();
        // The type name is compared without regard to case, so "WIFI" and "MOBILE" from the
        // platform match the lowercase labels.
        if (typeName.equalsIgnoreCase(NETWORK_TYPE_WIFI)) {
            netType = NETWORK_TYPE_WIFI;
        } else if (typeName.equalsIgnoreCase(NETWORK_TYPE_MOBILE)) {
            netType = NETWORK_TYPE_MOBILE;

            String proxyHost = Proxy.getDefaultHost();
            // A non-empty default proxy host labels the mobile connection "wap" and skips the
            // generation lookup.
            if (!TextUtils.isEmpty(proxyHost)) {
                netType = NETWORK_TYPE_WAP;
            } else {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // Without a TelephonyManager the label stays "mobile".
                if (tm != null) {
                    netType = getNetworkClass(tm.getNetworkType());
                }
            }
        }

        return netType;
    }


    /**
     * Maps a TelephonyManager network type code to "2g", "3g" or "4g"; any code not listed,
     * NETWORK_TYPE_UNKNOWN included, falls back to "mobile".
     */
    private static String getNetworkClass(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS://("2G", "GPRS")
            case TelephonyManager.NETWORK_TYPE_EDGE://("2G", "EDGE")
            case TelephonyManager.NETWORK_TYPE_CDMA://("2G", "CDMA")
            case TelephonyManager.NETWORK_TYPE_1xRTT://("2G", "CDMA-1x")
            case TelephonyManager.NETWORK_TYPE_IDEN://("2G", "IDEN")
            case TelephonyManager.NETWORK_TYPE_GSM://("2G", "GSM")
                return NETWORK_TYPE_2G;

            case TelephonyManager.NETWORK_TYPE_UMTS://("3G", "UMTS")
            case TelephonyManager.NETWORK_TYPE_EVDO_0://("3G", "CDMA-EVDO")
            case TelephonyManager.NETWORK_TYPE_EVDO_A://("3G", "CDMA-EVDO")
            case TelephonyManager.NETWORK_TYPE_HSDPA://("3G", "HSDPA")
            case TelephonyManager.NETWORK_TYPE_HSUPA://("3G", "HSUPA")
            case TelephonyManager.NETWORK_TYPE_HSPA://("3G", "HSPA")
            case TelephonyManager.NETWORK_TYPE_EVDO_B://("3G", "CDMA-EVDO")
            case TelephonyManager.NETWORK_TYPE_EHRPD://("3G", "CDMA-EHRPD")
            case TelephonyManager.NETWORK_TYPE_HSPAP://("3G", "HSPAP")
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA://("3G", "TD-SCDMA")
                return NETWORK_TYPE_3G;

            case TelephonyManager.NETWORK_TYPE_LTE://("4G", "LTE")
            case TelephonyManager.NETWORK_TYPE_IWLAN://("4G", "IWLAN")
            case 19://TelephonyManager.NETWORK_TYPE_LTE_CA
                return NETWORK_TYPE_4G;

            default:
                return NETWORK_TYPE_MOBILE;
        }
    }

    /**
     * Returns true only when ACCESS_NETWORK_STATE is granted and the active network is connected.
     * A SecurityException during the check counts as online. Any other error, a missing
     * ConnectivityManager or a missing permission counts as offline.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity == null) {
            return false;
        }
        try {
            int hasAccessNetworkPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
            if (hasAccessNetworkPermission == PackageManager.PERMISSION_GRANTED) {
                NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();
                if (null != networkinfo && networkinfo.isConnected()) {
                    return true;
                }
            }
        } catch (SecurityException se) {
            return true;
        } catch (Throwable e) {
            return false;
        }

        return false;
    }

    /**
     * Checks only the active network's type, not whether it is connected. A missing permission,
     * service or active network, or any error, gives false.
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        try {
            int hasAccessNetworkPermission = ContextCompat.checkSelfPermission(context, Manifest.permission
                    .ACCESS_NETWORK_STATE);
            if (hasAccessNetworkPermission == PackageManager.PERMISSION_GRANTED) {
                NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();
                if (null != networkinfo && networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Throwable t) {
            return false;
        }
    }
}
