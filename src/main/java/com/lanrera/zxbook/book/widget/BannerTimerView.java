/*
 * A TimerView with white text whose rounded background takes a colour set from outside.
 */
package com.lanrera.zxbook.book.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

/**
 * The countdown on a timed banner page, drawn in white on the page's colour.
 */
public class BannerTimerView extends TimerView {

    public BannerTimerView(Context context) {
        this(context, null);
    }

    public BannerTimerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTextColor(Color.WHITE);
    }

    public void setColor(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        // Each call builds a new drawable with 2 dp corners, replacing the old background.
        background.setCornerRadius(getResources().getDisplayMetrics().density * 2);
        setBackground(background);
    }
}
