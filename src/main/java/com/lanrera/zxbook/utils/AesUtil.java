/*
 * Encrypts and decrypts byte arrays with AES in ECB mode with PKCS5 padding. The raw bytes serve
 * as the key, and every checked exception is wrapped in a RuntimeException.
 */
package com.lanrera.zxbook.utils;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    public static Key getKey(byte[] keyBytes) {
        return new SecretKeySpec(keyBytes, "AES");
    }

    public static byte[] encrypt(byte[] data, byte[] secretKey) {
        try {
            Key key = AesUtil.getKey(secretKey);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // Output is padded up to the next 16-byte block, so 20 bytes of input give 32 bytes,
            // and 16 also give 32.
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public static byte[] decrypt(byte[] data, byte[] secretKey) {
        try {
            Key key = getKey(secretKey);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
