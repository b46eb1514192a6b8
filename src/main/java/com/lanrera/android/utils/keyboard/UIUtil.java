/*
 * Converts dp to pixels by the platform rule, unrounded: 10 dp at density 2.75 gives 27.5 px.
 */
package com.lanrera.android.utils.keyboard;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversions for views.
 */
public class UIUtil {
    public static float convertDpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
