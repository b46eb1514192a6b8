/*
 * A FrameLayout that reports changes in its window's visibility to one optional listener as a
 * boolean; the four constructors only pass their arguments on to FrameLayout.
 */
package com.alvonix.weather.ui.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BannerLayout extends FrameLayout {
    public BannerLayout(Context context) {
        super(context);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BannerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    /**
     * Holds at most one listener; setting a new one replaces the old, and null turns the callback
     * off.
     */
    private OnVisibilityListener mOnVisibilityListener;

    public OnVisibilityListener getOnVisibilityListener() {
        return mOnVisibilityListener;
    }

    public void setOnVisibilityListener(OnVisibilityListener onVisibilityListener) {
        this.mOnVisibilityListener = onVisibilityListener;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // The super call runs first so that FrameLayout's own handling finishes before the
        // listener hears about the change.
        super.onWindowVisibilityChanged(visibility);
        // Only VISIBLE maps to true, so INVISIBLE and GONE both reach the listener as false.
        boolean isVisible = visibility == VISIBLE ? true : false;
        if (mOnVisibilityListener != null){
            mOnVisibilityListener.onVisibilityChanged(isVisible);
        }
    }

    public interface OnVisibilityListener{
        void onVisibilityChanged(boolean isVisible);
    }

}
