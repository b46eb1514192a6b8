/*
 * Clips a RelativeLayout's children to a rounded rectangle whose four corner radii come from XML
 * attributes or from setRound and setCorners. Radii are stored as an eight-value array. The clip
 * Path is dropped whenever the radii or the size change, and it is rebuilt lazily at the next
 * dispatchDraw, which clips the canvas before the children draw.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lanrera.zxbook.R;

/**
 * 一个圆角的relativeLayout
 */
public class RoundRelativeLayout extends RelativeLayout {
    private float radius = 0;
    private float leftTopRadius = 0;
    private float rightTopRadius = 0;
    private float leftBottomRadius = 0;
    private float rightBottomRadius = 0;
    private Path clipPath;
    private float[] corners;

    public RoundRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Zx_RoundRelativeLayout,
                defStyleAttr, 0);
        radius = typedArray.getDimension(R.styleable.Zx_RoundRelativeLayout_radius, radius);

        // A nonzero radius sets all four corners here, but each per-corner attribute below also
        // defaults to radius and setCorners runs again, so a corner attribute overrides only its
        // own corner; e.g. radius 8 with left_top_radius 0 gives corners 0, 8, 8, 8.
        if (radius != 0) {
            setRound(radius);
        }

        leftTopRadius = typedArray.getDimension(R.styleable.Zx_RoundRelativeLayout_left_top_radius, radius);
        rightTopRadius = typedArray.getDimension(R.styleable.Zx_RoundRelativeLayout_right_top_radius, radius);
        leftBottomRadius = typedArray.getDimension(R.styleable.Zx_RoundRelativeLayout_left_bottom_radius, radius);
        rightBottomRadius = typedArray.getDimension(R.styleable.Zx_RoundRelativeLayout_right_bottom_radius, radius);

        // With every radius zero, corners stays null and dispatchDraw does not clip at all.
        if (leftBottomRadius != 0 || leftTopRadius != 0 || rightBottomRadius != 0 || rightTopRadius != 0) {
            setCorners(leftTopRadius, rightTopRadius, rightBottomRadius, leftBottomRadius);
        }
    }

    public void setRound(float radius) {
        this.setCorners(radius, radius, radius, radius);
    }

    public void setCorners(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // Each corner contributes an x and a y radius, in the order top-left, top-right,
        // bottom-right, bottom-left, which is the layout Path.addRoundRect expects.
        corners = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        clipPath = null;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cached path holds the old bounds, so it is cleared to be rebuilt at the new size.
        clipPath = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (corners != null) {
            // The path is built at the first draw after the corners or the size change, from the
            // size at that draw.
            if (clipPath == null) {
                final int w = getWidth(), h = getHeight();
                clipPath = new Path();
                RectF rect = new RectF(0, 0, w, h);
                clipPath.addRoundRect(rect, corners, Path.Direction.CW);
            }

            // Clipping here limits what the children draw, since the clipped canvas is the one
            // passed to super.dispatchDraw.
            canvas.clipPath(clipPath);
        }
        super.dispatchDraw(canvas);
    }

}
