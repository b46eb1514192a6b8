/*
 * Looks up resources by id through the application Context from AppUtils, so callers need no
 * Context of their own.
 */
package com.lanrera.zxbook.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.lanrera.android.utils.AppUtils;

public class ResourceUtil {

    public static int getDimensionPixelSize2(int id) {
        // Rounds to whole pixels, unlike getDimension2, which returns the exact float.
        return AppUtils.getContext().getResources().getDimensionPixelSize(id);
    }

    public static float getDimension2(int id) {
        return AppUtils.getContext().getResources().getDimension(id);
    }

    public static String getString2(int id) {
        return AppUtils.getContext().getResources().getString(id);
    }

    public static String getFormattedString(int id, Object... formatArgs){
        return AppUtils.getContext().getResources().getString(id, formatArgs);
    }

    public static Integer getColor2(int id) {
        // Boxed into an Integer on return; uses the Resources.getColor overload without a theme.
        return AppUtils.getContext().getResources().getColor(id);
    }

    public static boolean getBoolean2(int id) {
        return AppUtils.getContext().getResources().getBoolean(id);
    }

    public static Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(AppUtils.getContext(), id);
    }
}
