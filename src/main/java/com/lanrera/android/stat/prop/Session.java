/*
 * Captures one app session at construction: the start time in milliseconds, a fresh random id, the
 * package name, whether the app is debuggable, and the app's version from the package manager,
 * next to a fixed SDK version of 3 / "0.0.3".
 */
package com.lanrera.android.stat.prop;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

public class Session {

    String id;
    long startTm;
    String packageName;
    int verCode;
    String verName;
    boolean isDebug;
    int sdkVerCode;
    String sdkVerName;

    public Session(Context context) {
        startTm = System.currentTimeMillis();
        sdkVerCode = 3;
        sdkVerName = "0.0.3";
        init(context);
    }

    private void init(Context context) {
        packageName = context.getPackageName();
        isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        //获取应用版本信息
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            verName = packageInfo.versionName;
            verCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.id = UUID.randomUUID().toString();
    }
}
