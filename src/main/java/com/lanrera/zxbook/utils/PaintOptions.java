/*
 * Finds the current process's name by matching its pid against the running app processes; the two
 * checks compare that name with the package name.
 */
package com.lanrera.zxbook.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Tells which of the app's processes the code runs in: the main process carries the package name,
 * a secondary one the package name and a ":suffix".
 */
public class PaintOptions {

    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // With no match, or no process list, the empty name makes both checks false.
        return "";
    }

    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getProcessName(context));
    }

    public static boolean isSecondaryProcess(Context context) {
        // Example: with package com.x, process com.x:push is secondary, and com.x itself is main.
        return getProcessName(context).startsWith(context.getPackageName() + ":");
    }
}
