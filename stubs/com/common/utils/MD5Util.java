// Stand-in for com.common.utils.MD5Util: MD5 of a string's UTF-8 bytes.
package com.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5Util {

    public static byte[] getMD5AsByteArray(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lower-case hex. */
    public static String getStringMD5Value(String text) {
        StringBuilder builder = new StringBuilder();
        for (byte b : getMD5AsByteArray(text)) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
