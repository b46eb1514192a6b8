/*
 * Resolves the app-specific external files directory named by HOTFIX. It returns an empty string
 * instead of null when external storage is not mounted or the directory is unavailable, so callers
 * must test for empty.
 */
package com.raldeto.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PathUtils {
    public final static String HOTFIX = "dex";
    private static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    public static String getAppDataPath(Context context) {
        if (!isSDCardEnable()) {
            return "";
        }
        File file = context.getApplicationContext().getExternalFilesDir(HOTFIX);
        if (file == null) {
            return "";
        }
        return getAbsolutePath(file);
    }
    private static String getAbsolutePath(final File file) {
        if (file == null) {
            return "";
        }
        return file.getAbsolutePath();
    }
}
