/*
 * Reads connectivity facts from Android system services: whether any network or Wi-Fi is
 * connected, the Wi-Fi state, a short network-type label, and the Wi-Fi MAC and IPv4 address.
 * getNetworkType combines the active network, the default proxy and a table mapping telephony
 * types to generations. The result is a label such as wifi, 2g, 3g, 4g, wap or none, which
 * NetworkRequester sends as a header.
 */
package com.lanrera.android.hybrid.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanrera.android.hybrid.HybridFlags;
import com.lanrera.android.logger.Logger;

import java.net.NetworkInterface;
import java.net.SocketException;

public class NetworkUtil {
    /**
     * The int from WifiInfo holds the address low byte first; for example, 0x0100A8C0 gives
     * 192.168.0.1. Widening a negative int to long does no harm, because every byte is masked.
     */
    public static String formatIpAddress(long ip) {
        StringBuilder sb = new StringBuilder();

        sb.append(ip & 0xFF).append('.');
        sb.append((ip >> 8) & 0xFF).append('.');
        sb.append((ip >> 16) & 0xFF).append('.');
        sb.append((ip >> 24) & 0xFF);

        return sb.toString();
    }

    /**
     * False when the service is missing, no network is active, or the active one is not connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the Wi-Fi network specifically, so it can be true even when another network is the
     * active one.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo == null) {
                return false;
            }

            if (wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns UNKNOWN both when the service is missing and when no Wi-Fi info exists; otherwise it
     * returns the reported state.
     */
    public static NetworkInfo.State getWifiState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo == null) {
                return NetworkInfo.State.UNKNOWN;
            } else {
                return wifiInfo.getState();
            }
        }
        return NetworkInfo.State.UNKNOWN;
    }

    /**
     * Returns none when nothing is connected, and the empty string when a connected network is
     * neither WIFI nor MOBILE.
     */
    public static String getNetworkType(Context context) {
        String strNetworkType = "";
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            String typeName = networkInfo.getTypeName();
            if (typeName.equalsIgnoreCase("WIFI")) {
                strNetworkType = "wifi";
            } else if (typeName.equalsIgnoreCase("MOBILE")) {
                String proxyHost = Proxy.getDefaultHost();
                // A non-empty default proxy host labels the mobile link wap; otherwise the
                // generation maps 2 to 2g, 3 to 3g and anything else to 4g.
                if (TextUtils.isEmpty(proxyHost)) {
                    int netType = getMobileNetworkGeneration(context);
                    strNetworkType = netType == 2 ? "2g" : (netType == 3 ? "3g" : "4g");
                } else {
                    strNetworkType = "wap";
                }
            }
        } else {
            strNetworkType = "none";
        }
        return strNetworkType;
    }

    public static String getMacAddress(Context context) {
        // From Android M on, wlan0 is read first and formatted as colon-separated uppercase hex,
        // so bytes 0A 1B 2C give 0A:1B:2C; if that yields nothing, the WifiManager path below is
        // tried.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                NetworkInterface nif = NetworkInterface.getByName("wlan0");
                if (nif != null) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes != null) {
                        StringBuilder sb = new StringBuilder();
                        for (byte b : macBytes) {
                            sb.append((sb.length() == 0) ?
                                    String.format("%02X", b) : String.format(":%02X", b));
                        }

                        return sb.toString();
                    }
                }
            } catch (SocketException e) {
                Logger.e("NetworkUtil", "getMacAddress: " + e.toString());
            }
        }

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The WifiManager fallback is used only when HybridFlags.isEnabled() returns true;
        // otherwise the result is null.
        if (wifi != null && HybridFlags.isEnabled()) {
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            if (wifiInfo != null) {
                return wifiInfo.getMacAddress();
            }
        }

        return null;
    }

    public static String getIpAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Same gate as getMacAddress: without HybridFlags.isEnabled() the address is never read
        // and null is returned.
        if (wifi != null && HybridFlags.isEnabled()) {
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            if (wifiInfo != null) {
                return formatIpAddress(wifiInfo.getIpAddress());
            }
        }

        return null;
    }

    /**
     * Network types not listed here, including unknown ones, count as generation 2.
     */
    @SuppressWarnings("fallthrough")
    private static int getMobileNetworkGeneration(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return 2;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return 3;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return 2;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return 3;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return 2;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return 3;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return 3;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return 3;
        }
        return 2;
    }
}
