/*
 * Encrypts and decrypts strings with AES-128 under one key derived at class load. decrypt takes
 * the first 16 decoded bytes as the IV and the rest as cipher text. encryptSafe and decryptSafe
 * wrap both and turn null input or any failure into null.
 */
package com.lanrera.android.cipher;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts what the app keeps on the device (cached content, tokens, ids): AES/CBC with a fresh
 * IV before the cipher text, Base64 without line breaks. The "safe" forms answer null instead of
 * throwing.
 */
public class CipherUtil {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_SIZE = 16;
    /**
     * The key is the first 16 bytes of a SHA-256 digest of the seed; a new seed makes everything
     * already stored unreadable.
     */
    private static final byte[] KEY = key("com.lanrera.android.cipher");

    private static byte[] key(String seed) {
        try {
            return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed.getBytes(UTF_8)), 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encrypt(String plain) throws Exception {
        byte[] iv = new byte[IV_SIZE];
        // A fresh IV per call means the same text encrypts differently each time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plain.getBytes(UTF_8));
        // For example, "abc" pads to one 16-byte block, giving 32 bytes in total and 44 Base64
        // characters.
        byte[] out = new byte[IV_SIZE + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_SIZE);
        System.arraycopy(encrypted, 0, out, IV_SIZE, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String secret) throws Exception {
        byte[] data = Base64.decode(secret, Base64.NO_WRAP);
        // At least one cipher block must follow the IV, so 16 bytes or fewer are rejected before
        // the cipher runs.
        if (data.length <= IV_SIZE) {
            throw new IllegalArgumentException("too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(data, 0, IV_SIZE));
        return new String(cipher.doFinal(data, IV_SIZE, data.length - IV_SIZE), UTF_8);
    }

    public static String encryptSafe(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            return encrypt(plain);
        } catch (Exception e) {
            // Callers cannot tell a failure from a null input, since both give null.
            return null;
        }
    }

    public static String decryptSafe(String secret) {
        if (secret == null) {
            return null;
        }
        try {
            return decrypt(secret);
        } catch (Exception e) {
            return null;
        }
    }
}
