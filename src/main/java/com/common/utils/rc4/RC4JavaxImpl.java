/*
 * Holds a javax.crypto RC4 cipher, initialized once in encrypt mode with the key given to the
 * constructor.
 */
package com.common.utils.rc4;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC4 through javax.crypto, keyed with the given bytes.
 */
public class RC4JavaxImpl implements IRC4 {
    private final Cipher mCipher;

    /**
     * Throws when the platform has no RC4 provider or rejects the key.
     */
    public RC4JavaxImpl(byte[] key) throws Exception {
        mCipher = Cipher.getInstance("RC4");
        mCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "RC4"));
    }
}
