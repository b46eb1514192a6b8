/*
 * Checks that the permissions to write external storage and to read phone state are both granted,
 * and caches a positive answer.
 */
package com.lanrera.zxbook.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.lanrera.android.utils.AppUtils;

public class PermissionUtil {
    private static boolean permissionsGranted = false;

    public static boolean hasStoragePhonePermissions() {
        // Only a true result is cached: once both are granted, a later revocation is not seen,
        // while a false result is checked again on every call.
        if (permissionsGranted) {
            return true;
        }
        permissionsGranted = isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && isPermissionGranted(Manifest.permission.READ_PHONE_STATE);
        return permissionsGranted;
    }

    private static boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(AppUtils.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
