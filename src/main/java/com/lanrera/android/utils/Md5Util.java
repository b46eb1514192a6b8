/*
 * Computes MD5 through MessageDigest and formats the 16-byte digest as 32 hex characters with
 * StringUtil.toHex.
 */
package com.lanrera.android.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 digests as lower-case hex; null when the input can't be read.
 */
public class Md5Util {

    public static String md5(String text) {
        return md5(text, "UTF-8");
    }

    public static String md5(String text, String charset) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // An unknown charset name throws, which ends in null.
            return StringUtil.toHex(digest.digest(text.getBytes(charset)));
        } catch (Exception e) {
            return null;
        }
    }

    public static String md5(File file) {
        // isFile is false for directories and missing paths.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Read in 8 KiB chunks, so a large file is never held in memory.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            return StringUtil.toHex(digest.digest());
        } catch (Exception e) {
            return null;
        } finally {
            IOUtil.close(in);
        }
    }
}
