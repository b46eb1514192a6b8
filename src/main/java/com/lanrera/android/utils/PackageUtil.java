/*
 * Wraps PackageManager lookups, which answer null or -1 for a package that isn't installed. It
 * installs an APK by opening the system installer and listening for the package broadcast.
 */
package com.lanrera.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * Installed-package lookups and APK installs.
 */
public class PackageUtil {

    public interface InstallObserver {
        void installed(File apkFile, boolean success);
    }

    /**
     * Null when the package is not installed.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            // Flags 0 fetch only the basic info. The NameNotFoundException thrown for a missing
            // package is caught here.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean checkInstall(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    /**
     * -1 when the package is not installed.
     */
    public static int getPackageVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? -1 : info.versionCode;
    }

    public static String getPackageVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? null : info.versionName;
    }

    /**
     * Hands the APK to the system installer; the observer hears success once the system reports
     * the APK's package added, and failure at once when the APK can't be read or no installer
     * takes it.
     */
    public static void installPackage(Context context, final File apkFile, final InstallObserver observer) {
        // The application context holds the receiver, so the receiver outlives the caller's
        // activity.
        final Context appContext = context.getApplicationContext();
        // The APK is read first to learn which package name the broadcast will carry. This is null
        // when the file is not a readable APK.
        PackageInfo archive = appContext.getPackageManager().getPackageArchiveInfo(apkFile.getPath(), 0);
        if (archive == null) {
            observer.installed(apkFile, false);
            return;
        }
        final String packageName = archive.packageName;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                Uri data = intent.getData();
                // A package: URI carries the name as its scheme-specific part, so
                // package:com.example.app gives com.example.app. Broadcasts for other packages are
                // ignored.
                if (data != null && packageName.equals(data.getSchemeSpecificPart())) {
                    appContext.unregisterReceiver(this);
                    observer.installed(apkFile, true);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        // Registered before the installer starts, so even a quick install can't send its broadcast
        // first. It stays registered until the matching package arrives.
        appContext.registerReceiver(receiver, filter);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            appContext.startActivity(intent);
        } catch (Exception e) {
            // No activity took the intent, so the receiver is dropped and failure is reported.
            appContext.unregisterReceiver(receiver);
            observer.installed(apkFile, false);
        }
    }
}
