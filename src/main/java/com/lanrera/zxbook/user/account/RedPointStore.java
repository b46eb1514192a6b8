/*
 * Keeps per-user red-dot flags as a JSON map of key to Boolean in shared preferences, one entry
 * per user id. Every method decodes the whole map, and writers re-encode and store it whole. Keys
 * passed to isRedPointEnabled are remembered in memory for this process only.
 * removeUnregisteredKeys prunes stored keys not among them, so it should run after the keys in use
 * have been queried.
 */
package com.lanrera.zxbook.user.account;

import com.google.gson.reflect.TypeToken;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.utils.SharedPrefsUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RedPointStore {

    static String keyPrefix = "user_red_point_";
    static Set<String> registeredKeys = new HashSet<>();

    public static boolean isRedPointEnabled(long userId, String key) {
        registeredKeys.add(key);
        Map<String, Boolean> map = JsonUtil.fromJson(SharedPrefsUtil.getString(buildStorageKey(userId)),
                new TypeToken<Map<String, Boolean>>() {
                }.getType());

        if (map != null && map.containsKey(key)) {
            Boolean value = map.get(key);
            return value != null ? value : true;
        } else {
            // A key never stored counts as enabled and is saved as true so later reads find it.
            setRedPointEnabled(userId, key, true);
        }

        return true;
    }

    public static void removeUnregisteredKeys(long userId) {
        Map<String, Boolean> map = JsonUtil.fromJson(SharedPrefsUtil.getString(buildStorageKey(userId)),
                new TypeToken<Map<String, Boolean>>() {
                }.getType());
        // A missing or empty map is left untouched; otherwise entries with null values are dropped
        // along with unregistered keys.
        if (map != null && map.size() > 0) {
            Map<String, Boolean> preservedMap = new HashMap<>();
            for (String key : map.keySet()) {
                if (registeredKeys.contains(key)) {
                    Boolean value = map.get(key);
                    if (value != null) {
                        preservedMap.put(key, value);
                    }
                }
            }

            SharedPrefsUtil.putString2(buildStorageKey(userId), JsonUtil.toJson(preservedMap));
        }
    }

    public static void setRedPointEnabled(long userId, String key, boolean enable) {
        Map<String, Boolean> map = JsonUtil.fromJson(SharedPrefsUtil.getString(buildStorageKey(userId)),
                new TypeToken<Map<String, Boolean>>() {
                }.getType());
        if (map == null) {
            map = new HashMap<>();
        }
        map.put(key, enable);
        String json = JsonUtil.toJson(map);
        SharedPrefsUtil.putString2(buildStorageKey(userId), json);
    }

    private static String buildStorageKey(long userId) {
        // For userId 42 this yields user_red_point__42, since the prefix already ends with an
        // underscore.
        return keyPrefix + "_" + userId;
    }

    public static boolean hasAnyRedPoint(long userId) {
        Map<String, Boolean> map = JsonUtil.fromJson(SharedPrefsUtil.getString(buildStorageKey(userId)),
                new TypeToken<Map<String, Boolean>>() {
                }.getType());
        // Nothing stored for the user counts as having a red point.
        if (map == null) {
            return true;
        }

        for (Boolean enable : map.values()) {
            if (enable) {
                return true;
            }
        }

        return false;
    }
}
