/*
 * Builds an IRC4 keyed with the MD5 digest of the key string, returning null when anything throws.
 */
package com.common.utils.rc4;

import com.common.utils.MD5Util;

public class RC4Factory {
    public static IRC4 create(String key) {
        try {
            return new RC4JavaxImpl(MD5Util.getMD5AsByteArray(key));
        } catch (Throwable e) {
            return null;
        }
    }
}
