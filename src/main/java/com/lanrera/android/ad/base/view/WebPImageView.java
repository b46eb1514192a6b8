/*
 * An AppCompatImageView whose one- and two-argument constructors chain down to the three-argument
 * superclass constructor; onDetachedFromWindow just delegates to the superclass.
 */
package com.lanrera.android.ad.base.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class WebPImageView extends AppCompatImageView {

    public WebPImageView(Context context) {
        this(context, null);
    }

    public WebPImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebPImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
