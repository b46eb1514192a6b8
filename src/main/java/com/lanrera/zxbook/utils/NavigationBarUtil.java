/*
 * Controls the navigation bar of a Window or Activity: its color, icon shade, visibility and
 * height. The static initializer looks up hidden Window methods and a DecorView field once by
 * reflection. Each one stays null when the platform lacks it, and every method that uses one
 * checks for null first and logs rather than throws on failure.
 */
package com.lanrera.zxbook.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.lanrera.android.logger.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NavigationBarUtil {
    /**
     * Null unless Window itself declares setForcedNavigationBarColor(boolean).
     */
    private static Method forcedNavigationBarColorMethod;
    private static Method navigationBarIconColorMethod;
    /**
     * The DecorView's mLastBottomInset field, made accessible and read by getNavigationBarHeight.
     */
    private static Field lastBottomInsetField;
    private static String decorViewClassName = "com.android.internal.policy.DecorView";

    static {
        // getDeclaredMethod finds only methods declared on Window itself, not on its subclasses.
        try {
            //编译期不检查反射调用获取方法
            forcedNavigationBarColorMethod = Window.class.getDeclaredMethod("setForcedNavigationBarColor",
                    boolean.class);
        } catch (Exception e) {
            Logger.d("no such method: Window.setForcedNavigationBarColor");
        }
        try {
            //编译期不检查反射调用获取方法
            navigationBarIconColorMethod = Window.class.getDeclaredMethod("setNavigationBarIconColor",
                    boolean.class);
        } catch (Exception e) {
            Logger.d("no such method: Window.setNavigationBarIconColor");
        }
        try {
            Class<?> clazz = Class.forName(decorViewClassName);
            lastBottomInsetField = clazz.getDeclaredField("mLastBottomInset");
            if (lastBottomInsetField != null) {
                // Made accessible here so that getInt can read the private field later.
                lastBottomInsetField.setAccessible(true);
            }
        } catch (Exception e) {
            Logger.d("NavigationBarUtil exception : " + e.toString());
        }
    }

    public static void setNavigationBarColor(Window mWindow, int color) {

        // The public color setter exists only from Lollipop on; the reflective call after it is
        // tried on any version where the method was found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWindow.setNavigationBarColor(color);
        }

        if (forcedNavigationBarColorMethod != null) {
            try {
                // Always passes true; nothing in this class passes false.
                forcedNavigationBarColorMethod.invoke(mWindow, true);
            } catch (Exception e) {
                Logger.d("setForcedNavigationBarColor", e.toString());
            }
        }
    }

    public static void setNavigationBarIconColor(Window mWindow, boolean dark) {
        if (navigationBarIconColorMethod != null) {
            try {
                navigationBarIconColorMethod.invoke(mWindow, dark);
            } catch (Exception e) {
                Logger.e("setNavigationBarIconColor", e.toString());
            }
        }
    }

    public static void hideNavigationBar(Activity activity) {
        if (activity == null) {
            return;
        }
        int uiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        // ORing in the hide flag keeps every other visibility flag: 0x100 becomes 0x102.
        int uiOptions = uiVisibility | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    public static void showNavigationBar(Activity activity) {
        if (activity == null) {
            return;
        }
        int uiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        // AND with the inverted flag removes only the hide flag: 0x102 becomes 0x100.
        int uiOptions = uiVisibility & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    public static int getNavigationBarHeight(Activity activity) {
        int navigationBarHeight = 0;
        if (activity != null && activity.getWindow() != null) {
            View decorView = activity.getWindow().getDecorView();
            if (decorView != null) {
                try {
                    if (lastBottomInsetField != null) {
                        // Reads the raw inset value from the decor view; the result is 0 when the
                        // field was not found or the read fails.
                        navigationBarHeight = lastBottomInsetField.getInt(decorView);
                    }
                } catch (Exception e) {
                    Logger.d("getNavigationBarHeight exception : " + e.toString());
                }
            }
        }
        return navigationBarHeight;
    }

    public static boolean isNavigationBarHidden(Activity activity) {
        if (activity == null) {
            return false;
        }
        int systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Reflects only the hide flag requested through system UI visibility, not whether a bar
        // exists.
        return (systemUiVisibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
    }
}
