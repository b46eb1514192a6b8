/*
 * Picks one DeviceInfo per process, lazily and under a lock, and routes the id queries through it.
 * Screen, locale, location and SIM queries read the platform directly. The Flyme check is cached
 * in a nullable Boolean, so the system property is read once. The guest id adds a persisted layer:
 * DidCache is consulted before the device and written only with a non-empty result.
 */
package com.lanrera.android.utils.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.reflect.ReflectHelper;
import com.lanrera.android.utils.reflect.SystemProperties;

import java.util.Locale;

/**
 * Device facts for request headers and layout. On a Flyme ROM the ids come from {@link MzDevice},
 * elsewhere from {@link DefaultDevice}.
 */
@SuppressLint("MissingPermission")
public class DeviceUtils {
    private static DeviceInfo sDevice;
    private static Boolean sFlymeRom;

    private static synchronized DeviceInfo device() {
        if (sDevice == null) {
            // The ROM check runs here only on the first call; every later call reuses this
            // instance.
            sDevice = isFlymeRom() ? new MzDevice() : new DefaultDevice();
        }
        return sDevice;
    }

    public static boolean isFlymeRom() {
        if (sFlymeRom == null) {
            String display = SystemProperties.get("ro.build.display.id");
            // Lower-casing with Locale.US keeps the match independent of the default locale, where
            // for example Turkish rules map "I" differently. Either the system property or
            // Build.DISPLAY may carry the name.
            sFlymeRom = (display != null && display.toLowerCase(Locale.US).contains("flyme"))
                    || (Build.DISPLAY != null && Build.DISPLAY.toLowerCase(Locale.US).contains("flyme"));
        }
        return sFlymeRom;
    }

    /**
     * Meizu's build flag for the international edition; false off Flyme.
     */
    public static boolean isProductInternational() {
        try {
            // Null args means a no-argument call. Any failure, such as the class being absent,
            // lands in the catch and gives false.
            Object result = ReflectHelper.invokeStatic("android.os.BuildExt", "isProductInternational", null);
            return Boolean.TRUE.equals(result);
        } catch (Exception e) {
            return false;
        }
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds to nearest for positive values. 3 dp at density 1.5
        // is 4.5, plus 0.5 gives 5 px; 10 dp gives 15.5, truncated to 15.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getIMEI(Context context) {
        return device().getImei(context);
    }

    public static String getSN() {
        return device().getSn();
    }

    public static String getMac(Context context) {
        return device().getMac(context);
    }

    public static String getAndroidId(Context context) {
        return device().getAndroidId(context);
    }

    /**
     * The vendor's model name where the ROM gives one.
     */
    public static String getModel() {
        return device().getModel();
    }

    public static String getDeviceModel() {
        // Always the Build value, whichever DeviceInfo is in use.
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The id kept for a guest account: stored once and reused.
     */
    public static String getGuestDeviceId() {
        Context context = AppUtils.getContext();
        String did = DidCache.getDid(context);
        // An empty cached id counts as missing, so the device is asked again.
        if (TextUtils.isEmpty(did)) {
            did = device().getGuestDeviceId(context);
            // Only a non-empty id is stored, so a failed read is retried on the next call rather
            // than fixed for good.
            if (!TextUtils.isEmpty(did)) {
                DidCache.saveDid(context, did);
            }
        }
        return did;
    }

    public static String getZxUdid(Context context) {
        return UdidManager.getUdid(context);
    }

    public static String getCompatZxUdid(Context context) {
        return UdidManager.getCompatUdid(context);
    }

    /**
     * "widthxheight" in pixels.
     */
    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Taken from the resources' metrics, so the order follows the current orientation, e.g.
        // "1080x1920" in portrait.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static Rect getScreenRect(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    public static String getSystemLanguage(Context context) {
        return locale(context).getLanguage();
    }

    public static String getLocaleStr(Context context) {
        return locale(context).toString();
    }

    /**
     * The default locale as an Accept-Language value, e.g. "zh-CN".
     */
    public static String getAcceptLanguage() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        // A locale without a country gives just the language, e.g. "en".
        return TextUtils.isEmpty(country) ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    /**
     * The last known position from any provider; null without the location permission.
     */
    public static Location getLocation(Context context) {
        // Either location permission is enough; null is returned only when both are missing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            // Only enabled providers are tried, in the order the manager lists them. The first
            // non-null fix wins, whether or not it is the newest.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return null;
    }

    public static String getDefaultIMSI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Null without a telephony service or when the permission check throws.
            return tm == null ? null : tm.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getDefaultPhoneNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }
}
