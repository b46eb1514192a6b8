/*
 * Swaps a LinearLayout's padding between a portrait set and a landscape set of custom attributes.
 * The constructors read up to fourteen optional dimensions into fields that keep Integer.MIN_VALUE
 * while unset. After inflation, and on each configuration change, refreshOrientation asks
 * ReadingConfig whether the reader is in landscape, records the mode and pushes four resolved
 * sides through setPadding. Each side is resolved by pickPadding from the side, axis and overall
 * value of the current mode, and falls back to the padding the view already has.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.config.ReadingConfig;

public class OrientationLinearLayout extends LinearLayout {

    /**
     * Starts at landscape, so the getters resolve landscape values until refreshOrientation first
     * runs; any value other than 1 or 2 makes them return the current padding unchanged.
     */
    int orientationMode = 2; // 1:竖屏，2:横屏
    /**
     * Integer.MIN_VALUE marks an attribute as not given, and pickPadding skips such values; every
     * padding field below uses the same sentinel.
     */
    int landscapePadding = Integer.MIN_VALUE;
    int landscapePaddingV = Integer.MIN_VALUE;
    int landscapePaddingH = Integer.MIN_VALUE;
    int landscapePaddingLeft = Integer.MIN_VALUE;
    int landscapePaddingRight = Integer.MIN_VALUE;
    int landscapePaddingTop = Integer.MIN_VALUE;
    int landscapePaddingBottom = Integer.MIN_VALUE;

    int portraitPadding = Integer.MIN_VALUE;
    int portraitPaddingV = Integer.MIN_VALUE;
    int portraitPaddingH = Integer.MIN_VALUE;
    int portraitPaddingLeft = Integer.MIN_VALUE;
    int portraitPaddingRight = Integer.MIN_VALUE;
    int portraitPaddingTop = Integer.MIN_VALUE;
    int portraitPaddingBottom = Integer.MIN_VALUE;

    public OrientationLinearLayout(Context context) {
        this(context, null);
    }

    public OrientationLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Fields are filled here, but padding is only applied in onFinishInflate or on a configuration
     * change; a view built in code never gets onFinishInflate, so it keeps its plain padding until
     * one of the use methods or a configuration change runs.
     */
    public OrientationLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    public OrientationLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Applies the orientation once XML inflation is done, so the XML padding is the fallback
        // for sides with no orientation value.
        refreshOrientation();
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // getIndexCount and getIndex visit only attributes that actually have a value, so absent
        // ones leave their field at the sentinel; the MIN_VALUE default passed to each read is not
        // what keeps them unset.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Zx_OrientationLinearLayout, defStyleAttr, defStyleRes);
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int item = typedArray.getIndex(i);
            if (item == R.styleable.Zx_OrientationLinearLayout_landscapePadding) {
                // getDimensionPixelOffset truncates the pixel value to an int.
                landscapePadding = typedArray.getDimensionPixelOffset(item, Integer.MIN_VALUE);
            } else if (item == R.styleable.Zx_OrientationLinearLayout_landscapePaddingV) {
                landscapePaddingV = typedArray.getDimensionPixelOffset(item, Integer.MIN_VALUE);
            } else if (item == R.styleable.Zx_OrientationLinearLayout_landscapePaddingH) {
                landscapePaddingH = typedArray.getDimensionPixelOffset(item, Integer.MIN_VALUE);
            } else if (item == R.styleable.Zx_OrientationLinearLayout_landscapePaddingLeft) {
                landscapePaddingLeft = typedArray.getDimensionPixelOffset(item, Integer.MIN_VALUE);
            } else if (item == R.styleable.Zx_OrientationLinearLayout_landscapePaddingRight) {
                landscapePaddingRight = typedArray.getDimensionPixelOffset(item, Integer.MIN_VALUE);
            } else if (item == R.styleable.Zx_OrientationLinearLayout_landscapePaddingTop) {
                landscapePaddingTop = typedArray.getDimensionPixelOffset(item, Integer.MIN_VALUE);
            } else if (item == R.styleable.Zx_OrientationLinearLayout_landscapePaddingBottom) {
                landscapePaddingBottom = typedArray.getDimensionPixelOffset(item, Integer.MIN_VALUE);
            } else if (item == R.styleable.Zx_OrientationLinearLayout_portraitPadding) {
                portraitPadding = typedArray.getDimensionPixelOffset(item, Integer.MIN_VALUE);
            } else if (item == R.styleable.Zx_OrientationLinearLayout_portraitPaddingV) {
                portraitPaddingV = typedArray.getDimensionPixelOffset(item, Integer.MIN_VALUE);
            } else if (item == R.styleable.Zx_OrientationLinearLayout_portraitPaddingH) {
                portraitPaddingH = typedArray.getDimensionPixelOffset(item, Integer.MIN_VALUE);
            } else if (item == R.styleable.Zx_OrientationLinearLayout_portraitPaddingLeft) {
                portraitPaddingLeft = typedArray.getDimensionPixelOffset(item, Integer.MIN_VALUE);
            } else if (item == R.styleable.Zx_OrientationLinearLayout_portraitPaddingRight) {
                portraitPaddingRight = typedArray.getDimensionPixelOffset(item, Integer.MIN_VALUE);
            } else if (item == R.styleable.Zx_OrientationLinearLayout_portraitPaddingTop) {
                portraitPaddingTop = typedArray.getDimensionPixelOffset(item, Integer.MIN_VALUE);
            } else if (item == R.styleable.Zx_OrientationLinearLayout_portraitPaddingBottom) {
                portraitPaddingBottom = typedArray.getDimensionPixelOffset(item, Integer.MIN_VALUE);
            }
        }
        // Returns the TypedArray for reuse, so it must come after the last read.
        typedArray.recycle();
    }

    /**
     * Left uses the horizontal axis value; e.g. in portrait with portraitPadding 8px and
     * portraitPaddingLeft 16px set, left resolves to 16, while right, with no side value, gets 8.
     */
    public int getOrientationPaddingLeft() {
        switch (orientationMode) {
            case 1:
                return pickPadding(portraitPadding, portraitPaddingH, portraitPaddingLeft, getPaddingLeft());
            case 2:
                return pickPadding(landscapePadding, landscapePaddingH, landscapePaddingLeft, getPaddingLeft());
            default:
                return getPaddingLeft();
        }
    }

    public int getOrientationPaddingRight() {
        switch (orientationMode) {
            case 1:
                return pickPadding(portraitPadding, portraitPaddingH, portraitPaddingRight, getPaddingRight());
            case 2:
                return pickPadding(landscapePadding, landscapePaddingH, landscapePaddingRight, getPaddingRight());
            default:
                return getPaddingRight();
        }
    }

    /**
     * Top and bottom take the vertical axis value (the V attributes) instead of the H ones.
     */
    public int getOrientationPaddingTop() {
        switch (orientationMode) {
            case 1:
                return pickPadding(portraitPadding, portraitPaddingV, portraitPaddingTop, getPaddingTop());
            case 2:
                return pickPadding(landscapePadding, landscapePaddingV, landscapePaddingTop, getPaddingTop());
            default:
                return getPaddingTop();
        }
    }

    public int getOrientationPaddingBottom() {
        switch (orientationMode) {
            case 1:
                return pickPadding(portraitPadding, portraitPaddingV, portraitPaddingBottom, getPaddingBottom());
            case 2:
                return pickPadding(landscapePadding, landscapePaddingV, landscapePaddingBottom, getPaddingBottom());
            default:
                return getPaddingBottom();
        }
    }

    /**
     * The mode is set before applying because applyPadding reads orientationMode through the
     * getters; calling either method directly forces that layout until the next refreshOrientation
     * replaces it.
     */
    public void usePortraitPadding() {
        this.orientationMode = 1;
        applyPadding();
    }

    public void useLandscapePadding() {
        this.orientationMode = 2;
        applyPadding();
    }

    /**
     * All four sides are computed from the current padding before setPadding replaces it, so a
     * side with no value for the mode keeps whatever padding the previous apply left there, not
     * the XML padding.
     */
    private void applyPadding() {
        setPadding(getOrientationPaddingLeft(), getOrientationPaddingTop(), getOrientationPaddingRight(), getOrientationPaddingBottom());
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-resolves on every configuration change; the choice comes from ReadingConfig, not from
        // newConfig.
        refreshOrientation();
    }

    protected void refreshOrientation() {
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            useLandscapePadding();
        } else {
            usePortraitPadding();
        }
    }

    // 优先级：单边 > 横/纵向 > 整体 > 原有 padding
    private int pickPadding(int defaultPadding, int axisPadding, int sidePadding, int fallback) {
        // Example: with only defaultPadding 12 set, side and axis are MIN_VALUE, so 12 is
        // returned; with nothing set, the fallback (the view's current padding) comes back.
        if (sidePadding != Integer.MIN_VALUE) {
            return sidePadding;
        }
        if (axisPadding != Integer.MIN_VALUE) {
            return axisPadding;
        }
        if (defaultPadding != Integer.MIN_VALUE) {
            return defaultPadding;
        }
        return fallback;
    }
}
