/*
 * Produces a 32-character hex id from a random version-4 UUID with its four dashes removed.
 */
package com.obmevel.android.common.utils;

import java.util.UUID;

public class UUIDUtils {

    /**
     * A new random UUID without its dashes.
     */
    public static String getAsString() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
