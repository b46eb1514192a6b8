/*
 * Gathers device, locale, screen and SDK details and turns them into one flat JSON object of
 * string values for getCommonParameter. DeviceInfoJsInterface also calls the helpers one by one,
 * so both bridges report values in the same formats.
 */
package com.lanrera.android.hybrid.support.browser.jsinterface;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.android.utils.reflect.SystemProperties;

import java.util.HashMap;
import java.util.Map;

public class BrowserUtils {

    public static String getCommonParameterJson(Context context) {
        // HashMap keeps no key order, so the order of JSON fields is not fixed; every value is a
        // string, the SDK version fields included.
        Map<String, String> map = new HashMap<>();

        map.put("device_model", Build.DEVICE);
        map.put("firmware_type", getFirwareType(context));
        map.put("imei", DeviceUtils.getIMEI(context));
        map.put("language", getLanguage(context));
        map.put("locale", getCountry(context));
        map.put("mzos", Build.DISPLAY);
        map.put("os", Build.VERSION.SDK);
        map.put("screen_size", getScreenSize(context));
        map.put("sn", DeviceUtils.getSN());
        map.put("sdk_name", "lib.compaign");
        map.put("sdk_v", "2.0.0-SNAPSHOT");
        map.put("sdk_vc", "2000000");

        return new Gson().toJson(map);
    }

    /**
     * Uses the ro.customize.isp property when it is neither null nor empty, and otherwise falls
     * back to international or normal by DeviceUtils.isProductInternational; the context is not
     * used.
     */
    public static String getFirwareType(Context context) {
        String firmwareType = SystemProperties.get("ro.customize.isp");
        if (TextUtils.isEmpty(firmwareType)) {
            if (DeviceUtils.isProductInternational()) {
                firmwareType = "international";
            } else {
                firmwareType = "normal";
            }
        }

        return firmwareType;
    }

    /**
     * Returns the full locale string, for example zh_CN, while getCountry returns only the country
     * part, CN.
     */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.toString();
    }

    public static String getCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static String getScreenSize(Context context) {
        boolean islandscreen = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Landscape swaps the order, so metrics of 1920 wide and 1080 high in landscape report
        // 1080x1920, the same string portrait gives.
        return islandscreen ? dm.heightPixels + "x" + dm.widthPixels : dm.widthPixels + "x" + dm.heightPixels;
    }
}
