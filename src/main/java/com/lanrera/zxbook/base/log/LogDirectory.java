/*
 * Resolves the "logs" folder under the application's external files directory.
 */
package com.lanrera.zxbook.base.log;

import com.lanrera.android.utils.AppUtils;

import java.io.File;

/**
 * 该类获取application的log存储路径
 */
public class LogDirectory {
    /**
     * Does not create the folder. If getExternalFilesDir returns null because external storage is
     * unavailable, the result is the relative path "logs".
     */
    public static File getLogDir() {
        File externalFilesDir = AppUtils.getApplication().getExternalFilesDir(null);
        return new File(externalFilesDir, "logs");
    }
}
