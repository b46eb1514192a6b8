// Stand-in for the ad exchange plug-in's JSON helpers (com.obmevel.android.plugin.common.GSONUtils), on Gson.
package com.obmevel.android.plugin.common;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public final class GSONUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    public static String toJsonSafe(Object o) {
        try {
            return GSON.toJson(o);
        } catch (Throwable e) {
            return String.valueOf(o);
        }
    }

    public static Object fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
