/*
 * Maps a stored theme index to its style, and tints drawables with the current theme's primary
 * colour read from the context's colorPrimary attribute.
 */
package com.alvonix.weather.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.alvonix.weather.R;

/**
 * The app's themes (by the index the settings keep) and the colours of the current one.
 */
public class ThemeUtil {
    /**
     * THEMES and THEME_COLORS are parallel, so the same index gives a style and its colour and
     * both arrays must change together.
     */
    public static final int[] THEMES = {R.style.AppTheme, R.style.AppTheme_Green, R.style.AppTheme_Orange};
    public static final int[] THEME_COLORS = {R.color.colorPrimary, R.color.colorPrimaryGreen, R.color.colorPrimaryOrange};

    /** The style of a stored theme index; an unknown index gives the first theme. */
    public static int getTheme(int index) {
        return index >= 0 && index < THEMES.length ? THEMES[index] : THEMES[0];
    }

    /** The colour resource of the context's theme's primary colour. */
    public static int getCurrentColorPrimary(Context context) {
        TypedArray array = context.obtainStyledAttributes(new int[]{R.attr.colorPrimary});
        try {
            // Falls back to R.color.colorPrimary when the attribute is absent or holds no
            // resource.
            int id = array.getResourceId(0, R.color.colorPrimary);
            return id != 0 ? id : R.color.colorPrimary;
        } finally {
            array.recycle();
        }
    }

    public static Drawable setTintDrawable(Drawable drawable, Context context) {
        // mutate gives this drawable its own state, so the tint does not spread to other users of
        // the same resource.
        Drawable wrapped = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(wrapped, context.getResources().getColor(getCurrentColorPrimary(context)));
        return wrapped;
    }
}
