/*
 * Provides symmetric encryption and decryption over byte arrays. String keys go through
 * encryptByte and decryptByte, which use the key's UTF-8 bytes directly as an AES key with
 * AES/ECB/PKCS5Padding. Byte keys go through encryptAES and decryptAES, which pass fixed arguments
 * to symmetricTemplate. The Base64 wrappers chain the string-key path with NO_WRAP Base64, so no
 * line breaks appear in the text. No method throws: failures print a stack trace and return null,
 * or an empty array in the Base64 wrappers.
 */
package com.callenia.base;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryUtils {

    /**
     * AES加密
     */
    public static byte[] encryptByte(byte[] bytes, String key) {
        SecretKeySpec secretKeySpec;
        byte[] encrypted = null;
        try {
            // The key string must encode to 16, 24 or 32 UTF-8 bytes. Any other length makes init
            // throw, so the method returns null.
            secretKeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");// 创建密码器
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec); // 初始化
            // PKCS5 padding always adds 1 to 16 bytes. For example, 20 input bytes give 32 bytes
            // of output, and 16 input bytes also give 32.
            encrypted = cipher.doFinal(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    /**
     * Aes解密
     */
    public static byte[] decryptByte(byte[] bytes, String key) {
        SecretKeySpec secretKeySpec;
        byte[] decrypted = null;
        try {
            secretKeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");// 创建密码器
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec); // 初始化
            // The input must be a whole number of 16-byte blocks and end in valid padding.
            // Otherwise doFinal throws and the method returns null.
            decrypted = cipher.doFinal(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypted;
    }

    /**
     * 加密/解密
     *
     * @param data           待处理内容
     * @param keyBytes       密钥
     * @param algorithm      密钥算法
     * @param transformation 加密算法
     * @param iv             初始向量
     * @param isEncrypt      是否加密
     */
    private static byte[] symmetricTemplate(final byte[] data, final byte[] keyBytes,
                                            final String algorithm, final String transformation,
                                            final byte[] iv, final boolean isEncrypt) {
        // Null or empty data or key returns null before any cipher is built. encryptByte, by
        // contrast, turns empty input into one padded block.
        if (data == null || data.length == 0 || keyBytes == null || keyBytes.length == 0) return null;
        try {
            SecretKey key;
            // DES keys must pass through the key factory. DESKeySpec reads the first 8 key bytes
            // and throws if fewer are given.
            if ("DES".equals(algorithm)) {
                DESKeySpec desKey = new DESKeySpec(keyBytes);
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
                key = keyFactory.generateSecret(desKey);
            } else {
                key = new SecretKeySpec(keyBytes, algorithm);
            }
            Cipher cipher = Cipher.getInstance(transformation);
            // Both callers in this class pass a null IV, so they always take this branch. The IV
            // spec is only built when bytes are supplied.
            if (iv == null || iv.length == 0) {
                cipher.init(isEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key);
            } else {
                cipher.init(isEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                        key,
                        new IvParameterSpec(iv));
            }
            return cipher.doFinal(data);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] encryptAES(byte[] data, byte[] key) {
        return symmetricTemplate(data, key, "AES", "AES/ECB/PKCS5Padding", null, true);
    }

    public static byte[] decryptAES(byte[] data, byte[] key) {
        return symmetricTemplate(data, key, "AES", "AES/ECB/PKCS5Padding", null, false);
    }

    public static byte[] encryptAES2Base64(final byte[] data, final String key) {
        byte[] bytes = encryptByte(data, key);
        // A failed encryption comes back as an empty array rather than null.
        if (bytes == null || bytes.length == 0) return new byte[0];
        return Base64.encode(bytes, Base64.NO_WRAP);
    }

    /**
     * Empty input returns an empty array, but a failed decryption returns null from decryptByte.
     * Malformed Base64 makes decode throw, and nothing here catches it.
     */
    public static byte[] decryptBase642AES(final byte[] data, final String key) {
        if (data == null || data.length == 0) return new byte[0];
        byte[] data2 = Base64.decode(data, Base64.NO_WRAP);
        return decryptByte(data2, key);
    }

}
