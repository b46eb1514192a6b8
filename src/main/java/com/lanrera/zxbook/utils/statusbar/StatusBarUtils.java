/*
 * Controls status bar visibility, color, icon tint and content insets for an Activity's window.
 * Visibility and color work through window flags and decor view system UI flags chosen by SDK
 * level. Dark icons use the standard light-status-bar flag on API 23 and up. On Flyme ROMs below
 * that, they fall back to two vendor LayoutParams fields found once by reflection in the static
 * block. isSupported reports whether either route is available, and getStatusBarHeight reads the
 * system dimen for sizing.
 */
package com.lanrera.zxbook.utils.statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.device.DeviceUtils;

import java.lang.reflect.Field;

@SuppressWarnings("unused")
public class StatusBarUtils {
    private static Field darkIconFlagField;
    private static Field meizuFlagsField;

    static {
        // Looks up vendor-specific LayoutParams fields by reflection. Each stays null when absent,
        // which isSupported relies on.
        try {
            darkIconFlagField = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            darkIconFlagField.setAccessible(true);
        } catch (Exception e) {
            Logger.d("no such field: WindowManager.LayoutParams.MEIZU_FLAG_DARK_STATUS_BAR_ICON");
        }
        try {
            meizuFlagsField = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            meizuFlagsField.setAccessible(true);
        } catch (Exception e) {
            Logger.d("no such field: WindowManager.LayoutParams.meizuFlags");
        }
    }

    /**
     * 开启全屏功能
     */
    public static void hideStatusBar(Activity activity) {
        if (activity == null) {
            return;
        }

        Window window = activity.getWindow();
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past screen decorations; showStatusBar
        // clears both of the flags set here.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * 关闭全屏功能
     */
    public static void showStatusBar(Activity activity) {
        if (activity == null) {
            return;
        }

        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * 是否支持 dark icon，魅族手机通过反射设置
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                || (DeviceUtils.isFlymeRom() && darkIconFlagField != null && meizuFlagsField != null);
    }

    /**
     * 状态栏透明
     * <p>
     * 4.4以下版本此函数为空实现
     */
    public static void initStatusBar(Activity activity) {
        Window window = activity.getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            final View decor = window.getDecorView();
            // OR keeps the existing system UI flags. LAYOUT_FULLSCREEN with LAYOUT_STABLE lets
            // content draw under the status bar with stable insets, which is what lets a
            // transparent bar show the content behind it.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            // setStatusBarColor only takes effect while the window draws its own system bar
            // backgrounds, so this flag must be added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // 透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }
    }

    /**
     * 设置状态栏颜色
     * 4.4以下版本此函数为空实现
     */
    public static void setStatusBarColor(Activity activity, int color) {
        // Uses the same layout flags as initStatusBar but with the given color. Below Lollipop the
        // color is ignored and the bar is only made translucent.
        Window window = activity.getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            final View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // 透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }
    }

    /**
     * 设置状态栏 dark icon, 6.0以上或魅族手机有效
     * 魅族手机通过反射设置
     */
    public static void setLightStatusBar(Activity activity, boolean darkIcon) {
        Window window = activity.getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setMarshmallowDarkIcon(darkIcon, window);
        } else if (DeviceUtils.isFlymeRom()) {
            // Does not check isSupported first. If a reflected field is missing, the
            // resulting exception is caught and logged in setMeizuDarkIcon.
            setMeizuDarkIcon(darkIcon, window);
        }

    }

    /**
     * Sets or clears SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which gives dark status bar icons, and
     * writes the value back only when it changes.
     */
    private static void setMarshmallowDarkIcon(boolean darkIcon, Window window) {
        final View decorView = window.getDecorView();
        int vis = decorView.getSystemUiVisibility();
        if (darkIcon) {
            vis = vis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            vis = vis & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (vis != decorView.getSystemUiVisibility()) {
            decorView.setSystemUiVisibility(vis);
        }
    }

    /**
     * The standard flag is tried first. Then the vendor flag value and the current meizuFlags are
     * read from the window attributes, and the flag bit is set or cleared. setAttributes is called
     * only on a change, because edits to lp reach the window only through that call.
     */
    private static void setMeizuDarkIcon(boolean darkIcon, Window window) {
        try {
            setMarshmallowDarkIcon(darkIcon, window);

            WindowManager.LayoutParams lp = window.getAttributes();

            int darkIconFlag = darkIconFlagField.getInt(lp);
            int meizuFlags = meizuFlagsField.getInt(lp);

            if (darkIcon) {
                meizuFlags |= darkIconFlag;
            } else {
                meizuFlags &= ~darkIconFlag;
            }

            if (meizuFlags != meizuFlagsField.getInt(lp)) {
                meizuFlagsField.setInt(lp, meizuFlags);
                window.setAttributes(lp);
            }
        } catch (Exception e) {
            Logger.e("setDarkIconFlyme", e.toString());
        }
    }

    /**
     * 设置内容根布局的 FitsSystemWindows
     */
    public static void setStatusBarTransparent(Activity activity, boolean fitSystemWindows) {
        // Only the first child of the content frame is changed, and it must be a ViewGroup or the
        // cast throws; if there is no child, nothing happens.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content.getChildCount() > 0) {
            ViewGroup rootView = (ViewGroup) content.getChildAt(0);
            if (rootView != null) {
                rootView.setFitsSystemWindows(fitSystemWindows);
            }
        }
    }

    /**
     * 获取状态栏高度
     *
     * @return 状态栏高度, 单位"px"
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the dimen doesn't exist, which leaves the height at 0 px.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
