/*
 * Reads the current DisplayMetrics from resources for screen sizes and unit conversion.
 */
package com.lanrera.android.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen size and unit conversion.
 */
public class ScreenUtils {

    public static DisplayMetrics getDisPlayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        // Measured in the current orientation, so width and height swap on rotation.
        return getDisPlayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisPlayMetrics(context).heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Rounded to the nearest pixel: 10.3 dp at density 2.0 is 20.6, which gives 21.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisPlayMetrics(context)));
    }
}
