/*
 * Static helpers for copying a file through NIO channels and for managing a zxreader folder in
 * external cache. getCacheDirPath makes sure the folder exists, and clearCacheFiles uses it to
 * delete the .cache files inside.
 */
package com.lanrera.zxbook.utils;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

/**
 * Static file helpers; each method reports failure by return value or by doing nothing, never by
 * throwing.
 */
public class FileUtils {

    /**
     * Returns true only when no exception was thrown while opening the streams and transferring.
     */
    public static boolean copyFile(File src, File dst) {
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            inStream = new FileInputStream(src);
            outStream = new FileOutputStream(dst);
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            // Copies the whole source in one transfer from offset 0. An existing dst is truncated
            // by FileOutputStream first.
            inChannel.transferTo(0, inChannel.size(), outChannel);
            // The finally block still closes both streams after this return.
            return true;
        } catch (Exception exp) {
            // Any failure, including a missing src or an unwritable dst, is logged and ends in
            // false.
            Logger.d("FileUtils", "copyFile error: " + exp);
        } finally {
            // Each stream is closed in its own try, so a failing close on the input still lets the
            // output be closed.
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (Exception doNothing) {
            }

            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (Exception doNothing) {
            }
        }
        return false;
    }

    /**
     * Returns the path of a "zxreader" folder under external cache, creating it if needed. A plain
     * file with that name is deleted first so the folder can take its place.
     */
    public static String getCacheDirPath() {
        // getExternalCacheDir returns null when external storage is unavailable; new File(null,
        // child) then gives the relative path zxreader.
        File externalCacheDir = AppUtils.getContext().getExternalCacheDir();
        File targetDir = new File(externalCacheDir, "zxreader");

        if (targetDir.exists() && !targetDir.isDirectory()) {
            targetDir.delete();
        }

        if (!targetDir.exists()) {
            // The mkdirs result is not checked, so the returned path may not exist yet.
            targetDir.mkdirs();
        }
        return targetDir.getAbsolutePath();
    }

    public static void clearCacheFiles() {
        // Going through getCacheDirPath means this call also creates the folder when it is
        // missing.
        String path = getCacheDirPath();
        File cacheDir = new File(path);
        // listFiles gives null when the folder is missing or unreadable; in that case there is
        // nothing to clear.
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only files ending in ".cache" are removed; anything else in the folder is kept.
            if (file.getName().endsWith(".cache")) {
                // The delete result is ignored, and subfolders are not entered.
                file.delete();
            }
        }
    }
}
