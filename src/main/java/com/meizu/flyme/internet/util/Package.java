/*
 * Reads this app's own package info. If that fails the defaults stay, an empty name and code 0, so
 * callers always get a Version rather than an exception.
 */
package com.meizu.flyme.internet.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The installed version of a package.
 */
public class Package {
    public static class Version {
        public String name = "";
        public int code;
    }

    public static Version version(Context context) {
        Version version = new Version();
        try {
            // Flags 0 asks for no optional parts of the info.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version.name = info.versionName;
            version.code = info.versionCode;
        } catch (Exception e) {
            // not installed: an empty version
        }
        return version;
    }
}
