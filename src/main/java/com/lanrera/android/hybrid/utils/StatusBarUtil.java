/*
 * Adjusts an activity window's system bars: translucent status bar, navigation bar color, dark
 * status bar and navigation bar icons, and whether the content's first child fits system windows.
 * Where a step is not covered by a public call on the running SDK level, the code reads or sets
 * window fields and invokes methods by name through RInstance. Those reflective steps catch every
 * exception and log or print it, so an unsupported device leaves the bars unchanged instead of
 * crashing. Each public method works on its own and relies on no state left by another.
 */
package com.lanrera.android.hybrid.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.mason.meizu.reflect.RInstance;
import com.lanrera.android.logger.Logger;

public class StatusBarUtil {

    /**
     * 将状态栏设置成透明
     *
     * @param activity curActivity
     */
    public static void setTranslucentStatus(Activity activity) {
        try {
            RInstance rInstance = new RInstance(activity.getWindow().getAttributes());
            // Below KitKat a bit is OR-ed into a separately named flags field read by reflection;
            // from KitKat on, the standard FLAG_TRANSLUCENT_STATUS bit is OR-ed into the layout
            // params' flags. OR-ing keeps every bit already set.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                final Integer flags = (Integer) rInstance.getValue("meizuFlags");
                rInstance.setValue("meizuFlags", flags | 0x00000040);
            } else {
                final Integer flags = (Integer) rInstance.getValue("flags");
                rInstance.setValue("flags", flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } catch (Exception e) {
            Logger.e("UiUtils", "initWindowAttribute: " + e.toString());
        }
    }

    /**
     * 设置底部导航栏的颜色
     *
     * @param activity
     * @param color
     */
    public static void setNavigationBarColor(Activity activity, int color) {
        // Only from Android N; on older versions the call does nothing. The translucent navigation
        // flag is cleared first, because a window with that flag set does not show the color given
        // to setNavigationBarColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setNavigationBarColor(color);
        }
    }

    /**
     * 设置状态栏的内容颜色是否是黑色
     *
     * @param activity activity
     * @param darkFont 是不是黑色字体
     */
    public static void setStatusBarDarkIcon(Activity activity, boolean darkFont) {
        // From Lollipop the icon color is set through a method invoked by name on the Activity;
        // below that a bit taken from the layout params is set or cleared in a reflected flags
        // field.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setStatusBarDarkIconNew(activity, darkFont);
        } else {
            setStatusBarDarkIconOld(activity, darkFont);
        }
    }

    /**
     * 是否从状态栏开始绘制布局， 若不添加，会出现内容下移的情况
     *
     * @param activity curActivity
     * @param fits     是否适应window
     */
    public static void setContentFitsSystemWindows(Activity activity, boolean fits) {
        // The first child of android.R.id.content is the layout set through setContentView; when
        // there is none, nothing changes.
        View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (content instanceof ViewGroup) {
            View inner = ((ViewGroup) content).getChildAt(0);
            if (inner != null) {
                inner.setFitsSystemWindows(fits);
            }
        }
    }

    /**
     * 设置虚拟按键的颜色是否是黑色
     *
     * @param activity  curActivity
     * @param darkColor 是否设置成黑色
     */
    public static void setNavigationBarDarkIcon(Activity activity, boolean darkColor) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            try {
                // Looks up setNavigationBarIconColor(boolean) on Window by name; when it is
                // missing, the exception is printed and the bar is left as it was.
                RInstance window = new RInstance(Window.class, activity.getWindow());
                window.execute("setNavigationBarIconColor",
                        boolean.class, darkColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 新的Android系统版本进行调整
     *
     * @param activity  curActivity
     * @param darkColor 是否设置成黑色
     */
    private static void setStatusBarDarkIconNew(Activity activity, boolean darkColor) {
        try {
            // Invokes setStatusBarDarkIcon(boolean) on the Activity by name; any failure is only
            // logged.
            RInstance rInstance = new RInstance(Activity.class, activity);
            rInstance.execute("setStatusBarDarkIcon",
                    boolean.class, darkColor);
        } catch (Exception e) {
            Logger.e("UiUtils", "statusBarIconForNew: " + e.toString());
        }
    }

    /**
     * 低版本的Android系统进行调整
     *
     * @param activity  curActivity
     * @param darkColor 是否设置成黑色
     */
    private static void setStatusBarDarkIconOld(Activity activity, boolean darkColor) {
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            //系统api没有开放该字段，通过反射获得相关的字段信息
            RInstance rInstance = new RInstance(params);
            // The bit mask is read from the params object rather than fixed in code; setting or
            // clearing only that bit keeps the other bits of the flags value.
            int darkStatusBarBit = (Integer) rInstance.getValue("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            int value = (Integer) rInstance.getValue("meizuFlags");
            if (darkColor) {
                value |= darkStatusBarBit;
            } else {
                value &= ~darkStatusBarBit;
            }
            rInstance.setValue("meizuFlags", value);
            // The modified params take effect only once they are passed back to the window.
            window.setAttributes(params);
        } catch (Exception e) {
            Logger.e("UiUtils", "statusBarIconForOld: " + e.toString());
        }
    }
}
