/*
 * Builds signed URLs for looking up downloads. Each builder puts the signed parameters in a map
 * and signs them with generateSign, using a key array from BrowserConfig. It then writes the query
 * string by hand, adding source, category_id, page_id and expand outside the signature.
 * AutoInstallManager fetches the resulting URL and reads the download address from the JSON reply.
 */
package com.lanrera.android.hybrid.support.browser.download;

import android.content.Context;

import com.lanrera.android.utils.Md5Util;
import com.lanrera.android.utils.device.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载工具类
 */

public class BrowserDownloadUtils {
    /**
     * Sorts the whole "key=value" strings, joins them with '&', then appends ':' and the
     * SignSecret string. It returns Md5Util's digest of that text as UTF-8. For example, app_id=7
     * and sn=A give "app_id=7&sn=A:" followed by the secret. A null or empty map returns null.
     */
    public static String generateSign(HashMap<String, String> params, long[] appSignKey) {

        if (params != null && !params.isEmpty()) {
            List<String> keys = new ArrayList<>();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                keys.add(entry.getKey() + "=" + entry.getValue());
            }

            // Sorting makes the result independent of HashMap iteration order.
            Collections.sort(keys);
            StringBuilder builder = new StringBuilder();
            boolean isFirst = true;
            for (String key : keys) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    builder.append('&');
                }
                builder.append(key);
            }
            builder.append(':');
            String secret = new SignSecret(appSignKey).toString();
            builder.append(secret);
            return Md5Util.md5(builder.toString(), "UTF-8");
        }
        return null;
    }

    /**
     * Only app_id, sn and imei are signed, with the app key. The sign value is appended exactly as
     * returned, with no URL encoding. If UnsupportedEncodingException is thrown, the method
     * returns an empty string.
     */
    public static String getUrlByID(long app_id, Context context) {

        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", String.valueOf(app_id));
        params.put("sn", String.valueOf(DeviceUtils.getSN()));
        params.put("imei", String.valueOf(DeviceUtils.getIMEI(context)));
        String application_id = generateSign(params, BrowserConfig.appSignKey);
        params.put("sign", application_id);
        try {
            String result =
                "https://api-app.vendor.example/apps/public/download?"
                    + "app_id="
                    + URLEncoder.encode(String.valueOf(app_id), "utf-8")
                    + "&source="
                    + 1
                    + "&sn="
                    + URLEncoder.encode(String.valueOf(DeviceUtils.getSN()), "utf-8")
                    + "&imei="
                    + URLEncoder.encode(String.valueOf(DeviceUtils.getIMEI(context)), "utf-8")
                    + "&sign="
                    + application_id
                    + "&category_id="
                    + 0
                    + "&page_id="
                    + 101
                    + "&expand="
                    + 0;
            return result;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * version_code is signed together with package_name, sn and imei, so changing any of them
     * changes the sign value.
     */
    public static String getUrlByPackageName(int type, String packageName, int version, Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("package_name", packageName);
        params.put("version_code", String.valueOf(version));
        params.put("sn", String.valueOf(DeviceUtils.getSN()));
        params.put("imei", String.valueOf(DeviceUtils.getIMEI(context)));
        long[] appkey;
        // installOrUpdate passes type 0, which picks the app key here and the app host below.
        if (type == 0) {
            appkey = BrowserConfig.appSignKey;
        } else {
            appkey = BrowserConfig.gameSignKey;
        }
        String app_sign = generateSign(params, appkey);
        params.put("sign", app_sign);
        try {
            String urlString = "";
            if (type == 1) {
                urlString = "https://api-game.vendor.example/games/public/download";
            } else {
                urlString = "https://api-app.vendor.example/apps/public/download";
            }
            String result =
                urlString
                    + "?"
                    + "package_name="
                    + URLEncoder.encode(packageName, "utf-8")
                    + "&source="
                    + 1
                    + "&version_code="
                    + URLEncoder.encode(String.valueOf(version), "utf-8")
                    + "&sn="
                    + URLEncoder.encode(String.valueOf(DeviceUtils.getSN()), "utf-8")
                    + "&imei="
                    + URLEncoder.encode(String.valueOf(DeviceUtils.getIMEI(context)), "utf-8")
                    + "&sign="
                    + app_sign
                    + "&category_id="
                    + 0
                    + "&page_id="
                    + 101
                    + "&expand="
                    + 0;
            return result;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }
}
