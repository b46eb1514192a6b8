/*
 * Keeps the process Application in a static field and resolves resources and a debug flag through
 * it. setApplication must run before any other method: getContext throws IllegalStateException if
 * it has not, while the resource getters read sApplication directly.
 */
package com.lanrera.android.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * 需要在Application.attachBaseContext里调用{@link #setApplication}
 */

public class AppUtils {
    private AppUtils() {
    }

    private static Application sApplication;

    public static Application getApplication() {
        return sApplication;
    }

    public static Integer getColor(int res) {
        return sApplication.getResources().getColor(res);
    }

    public static Context getContext() {
        if (sApplication == null) {
            throw new IllegalStateException("call setApplication in Application.attachBaseContext");
        }
        return sApplication;
    }

    public static float getDimension(int res) {
        return sApplication.getResources().getDimension(res);
    }

    /**
     * Resources returns an int pixel size here, which is widened to float, so the result is always
     * a whole number.
     */
    public static float getDimensionPixelSize(int res) {
        return sApplication.getResources().getDimensionPixelSize(res);
    }

    public static Drawable getDrawable(int res) {
        return sApplication.getResources().getDrawable(res);
    }

    public static String getString(int res) {
        return sApplication.getResources().getString(res);
    }

    public static String getString(int res, Object... args) {
        return sApplication.getResources().getString(res, args);
    }

    private static Boolean sDebug;

    public static boolean isDebug() {
        if (sDebug != null) {
            return sDebug;
        }
        Resources resources = getContext().getResources();
        int resourceId = resources.getIdentifier("debug_type", "bool", getContext().getPackageName());
        // getIdentifier yields 0 when the app has no bool resource named debug_type, and that
        // counts as not debug. The answer is cached in sDebug, so the lookup runs once per
        // process.
        sDebug = (resourceId != 0) && resources.getBoolean(resourceId);
        return sDebug;
    }

    public static void setApplication(Application application) {
        AppUtils.sApplication = application;
    }
}
