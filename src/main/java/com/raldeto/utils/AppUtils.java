/*
 * Holds the Application set by init and uses it for system services, runtime-permission checks and
 * version codes; init must run first, since the lookups dereference the stored Application.
 */
package com.raldeto.utils;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.io.File;

public class AppUtils {

    private static Application application;

    public static void init(Application application) {
        AppUtils.application = application;
    }

    public static Application getApplication() {
        return application;
    }

    public static Object getService(String name) {
        return application.getSystemService(name);
    }

    /**
     * 检查权限
     * @param permission 待检查的权限
     * @return 是否拥有该权限
     */
    public static boolean checkPermission(String permission) {
        // Runtime permissions start at Android M, so older versions report every permission as
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }else {
            int result = ContextCompat.checkSelfPermission(application, permission);
            return (result == PackageManager.PERMISSION_GRANTED);
        }
    }

    public static long getApkVersion(File file){
        // Returns 0 for a null, missing or non-regular file, or when the archive cannot be parsed,
        // so 0 means unknown.
        if(file == null || !file.exists() || !file.isFile()) return 0L;
        PackageManager pm = getApplication().getPackageManager();
        if(pm==null) return 0L;
        PackageInfo packInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
        if(packInfo==null) return 0L;
        // From Android P the long version code is read, which includes the major version in its
        // upper bits; earlier versions use the int versionCode.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packInfo.getLongVersionCode() : packInfo.versionCode;
    }

    public static long getAppVersion(){
        PackageManager pm = getApplication().getPackageManager();
        try {
            PackageInfo packInfo = pm.getPackageInfo(getApplication().getPackageName(), 0);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packInfo.getLongVersionCode() : packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // -1 signals that the app's own package could not be found, distinct from
            // getApkVersion's 0.
            return -1L;
        }
    }

}
