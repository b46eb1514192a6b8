/*
 * Turns objects into JSON for log lines, falling back to String.valueOf when Gson throws.
 */
package com.alvonix.weather.utils;

import com.google.gson.Gson;

public class GSONUtils {
    private static final Gson GSON = new Gson();

    /**
     * JSON of the object for logs; never throws.
     */
    public static String toJsonSafe(Object o) {
        try {
            return GSON.toJson(o);
        } catch (Throwable e) {
            return String.valueOf(o);
        }
    }
}
