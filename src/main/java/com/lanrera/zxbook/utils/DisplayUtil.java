/*
 * Reads screen measurements for a Context and converts density-independent units to pixels. Size
 * and density come from the WindowManager's default display, while the status bar height comes
 * from a platform-internal dimension resource found by reflection.
 */
package com.lanrera.zxbook.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class DisplayUtil {

    /***
     * 获取通知栏高度
     * @param context
     * @return 失败时返回-1
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, statusBarHeight = -1;
        try {
            // Loads the platform's internal dimension class and reads the resource id stored in
            // its status_bar_height field; any failure on the way, such as the class being absent,
            // leaves the result at -1.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            // The id found above is resolved against this context's resources, so the pixel value
            // follows the current density.
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics reports the area available to the app, which can be smaller than the physical
        // panel; getRealDisplayMetrics below uses getRealMetrics instead.
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 将dp值转换为px值，保证尺寸大小不变
     */
    public static int dpToPx(Context context, float dpVal) {
        // The cast truncates: at density 2.75, 10 dp gives 27.5, which becomes 27 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, context.getResources().getDisplayMetrics());
    }

    /**
     * 获取设备密度
     * @param context
     * @return
     */
    public static float getDensity(Context context) {
        // Density comes from the real display metrics rather than from the resources' metrics that
        // dpToPx uses.
        DisplayMetrics displayMetrics = getRealDisplayMetrics(context);
        return displayMetrics.density;
    }

    public static DisplayMetrics getRealDisplayMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

        return displayMetrics;
    }

}
