/*
 * Gives the app a persistent hyphen-free ID: an existing value is read from LayerCacheUtil under
 * key zdid1; otherwise the session_udid preference is reused or a random UUID is created, then
 * stored in every layer. sessionUdid is set on every path, and a found ID is mirrored into
 * session_udid in the same preferences file that holds LayerCacheUtil's copy.
 */
package com.lanrera.android.utils.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;

import java.util.UUID;

class UdidManager {
    /**
     * Assigned by every getUdid call and read directly by getCompatUdid.
     */
    static String sessionUdid;

    static String getUdid(Context context) {
        return loadOrCreateUdid(context);
    }

    private static void saveSessionUdid(Context context, String udid) {
        getPrefs(context).edit().putString("session_udid", udid).apply();
    }

    /**
     * Calls getUdid for its side effect, so it returns the ID even when getUdid gives null without
     * write permission.
     */
    static String getCompatUdid(Context context) {
        String udid = getUdid(context);
        Logger.i("zxk", "getUdidCompat: udid: " + udid + ", sessionUdid: " + sessionUdid);
        return sessionUdid;
    }

    private synchronized static String loadOrCreateUdid(Context context) {
        String udid = LayerCacheUtil.get(context, "zdid1", "-");

        if (udid != null && udid.length() > 0) {
            sessionUdid = udid;
            saveSessionUdid(context, udid);
            return udid;
        }

        udid = loadOrCreateSessionUdid(context);
        // Without write permission only SharedPreferences is stored and null is returned, although
        // sessionUdid still holds the id.
        if (!LayerCacheUtil.put(context, "zdid1", udid, "-")) {
            return null;
        }
        return udid;
    }

    private synchronized static String loadOrCreateSessionUdid(Context context) {
        String uuid = loadSessionUdid(context);
        if (!TextUtils.isEmpty(uuid)) {
            sessionUdid = uuid;
            return sessionUdid;
        } else {
            // Hyphens removed, so the 36-character UUID becomes 32 hex characters.
            sessionUdid = UUID.randomUUID().toString().replaceAll("-", "");
            saveSessionUdid(context, sessionUdid);
            Logger.d("zxk", "init: " + sessionUdid);
            return sessionUdid;
        }
    }

    private static String loadSessionUdid(Context context) {
        return getPrefs(context).getString("session_udid", null);
    }

    private static SharedPreferences getPrefs(Context context){
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
