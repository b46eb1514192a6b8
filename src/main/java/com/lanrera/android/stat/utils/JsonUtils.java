/*
 * Converts any object to JSON with a single shared Gson instance.
 */
package com.lanrera.android.stat.utils;

import com.google.gson.Gson;

public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }
}
