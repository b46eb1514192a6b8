/*
 * Decides whether the screen has a notch and, if so, pushes an offset down by the status bar
 * height. Several vendor-specific probes run first, using system properties, feature classes and
 * flags read by reflection, and a package manager feature. The platform DisplayCutout from API 28
 * is the last fallback. The combined answer is computed once and cached in a static field for the
 * rest of the process.
 */
package com.lanrera.zxbook.utils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.utils.StatusBarHelper.StatusBarUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotchScreenUtil {

    /**
     * Null until hasNotch first runs; afterwards it holds that first answer.
     */
    private static Boolean notchDetected;

    private static boolean hasNotch(Activity activity) {
        if (notchDetected == null) {
            // Evaluation stops at the first probe that returns true, so the cutout query runs only
            // when every vendor probe says no.
            notchDetected = isXiaomiNotchScreen() || isMeizuNotchScreen() || isHuaweiNotchScreen() || isOppoNotchScreen()
                || isVivoNotchScreen() || getDisplayCutout(activity) != null;
        }
        return notchDetected;
    }

    public static int adjustForNotch(int offset) {
        Activity activity = ActivityManager2.getInstance().getTopActivity();
        // With no top activity the offset comes back unchanged; otherwise an offset of 10 with a
        // 72 px status bar gives 82.
        if (activity != null && hasNotch(activity)) {
            offset += StatusBarUtils.getStatusBarHeight(AppUtils.getContext());
        }
        return offset;
    }

    public static DisplayCutout getDisplayCutout(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Root insets are null until the view is attached, and then no cutout is reported.
            WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
            if (rootWindowInsets != null) {
                return rootWindowInsets.getDisplayCutout();
            }
        }
        return null;
    }

    /**
     * 判断小米是否是刘海屏
     * <p>
     * 通过MIUI ROM的特征来识别
     */
    public static boolean isXiaomiNotchScreen() {
        int hasNotch = 0;
        // Only devices whose manufacturer string matches exactly are probed; on any other device
        // the value stays 0 and the method returns false.
        if (isXiaomiDevice()) {
            try {
                // Reads an integer system property through the hidden SystemProperties.getInt,
                // with 0 as the default when the property is unset; only a value of exactly 1
                // counts.
                ClassLoader classLoader = AppUtils.getContext().getClassLoader();
                @SuppressWarnings("rawtypes")
                Class SystemPropertie = classLoader.loadClass("android.os.SystemProperties");
                //参数类型
                @SuppressWarnings("unchecked")
                Class<?>[] paramTypes = new Class<?>[2];
                paramTypes[0] = String.class;
                paramTypes[1] = Integer.TYPE;
                @SuppressWarnings("unchecked")
                Method getInt = SystemPropertie.getMethod("getInt", paramTypes);
                //参数
                Object[] params = new Object[2];
                //系统属性名
                params[0] = new String("ro.miui.notch");
                //缺省值
                params[1] = new Integer(0);
                //调用方法
                hasNotch = (Integer) getInt.invoke(SystemPropertie, params);
            } catch (Exception e) {
                Logger.i("NotchScreenUtil", "xiaomi notch screen judge");
            }
        }
        return hasNotch == 1;
    }

    public static boolean isXiaomiDevice() {
        String brand = android.os.Build.MANUFACTURER;
        // This is a case-sensitive comparison with Build.MANUFACTURER.
        return "Xiaomi".equals(brand);
    }

    /**
     * 判断魅族是否是刘海屏
     */
    public static boolean isMeizuNotchScreen() {
        boolean ret = false;
        try {
            final Class<?> flymeClass = Class.forName("flyme.config.FlymeFeature");
            final Field field = flymeClass.getDeclaredField("IS_FRINGE_DEVICE");
            // Reads a static boolean flag; a missing class or field throws, and the result stays
            // false.
            ret = (Boolean) field.get(null);
        } catch (Exception e) {
            Logger.e("NotchScreenUtil", "hasNotchAtMeizu Exception");
        }
        return ret;
    }

    /**
     * 判断华为是否是刘海屏
     */
    public static boolean isHuaweiNotchScreen() {
        boolean ret = false;
        try {
            ClassLoader cl = AppUtils.getContext().getClassLoader();
            //noinspection rawtypes
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            //noinspection unchecked
            Method method = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The method is static, so the target argument is ignored; the extra Throwable catch
            // also turns Errors into a false result.
            ret = (Boolean) method.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            Logger.i("NotchScreenUtil", "hasNotchAtHuawei Exception");
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * 判断vivo是否有刘海屏
     */
    public static boolean isVivoNotchScreen() {
        boolean ret = false;
        try {
            ClassLoader classLoader = AppUtils.getContext().getClassLoader();
            @SuppressWarnings("rawtypes")
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            //获取FtFeature类的isFeatureSupport(int)方法
            @SuppressWarnings("unchecked")
            Method method = FtFeature.getMethod("isFeatureSupport", int.class);
            // Follows the same pattern with one int argument; any failure, including Errors,
            // yields false.
            ret = (Boolean) method.invoke(FtFeature, 32);
            //调用isFeatureSupport，传入参数(0X00000020)，判断是否有刘海屏
        } catch (Exception e) {
            Logger.i("NotchScreenUtil", "hasNotchAtVivo Exception");
        } catch (Throwable e) {

        }
        return ret;
    }

    /**
     * 判断oppo是否有刘海屏
     */
    public static boolean isOppoNotchScreen() {
        // Unlike the reflective probes, this cannot fail on missing classes; it only asks the
        // package manager for a named system feature.
        return AppUtils.getContext().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
}
