/*
 * Image view that draws a rounded-rectangle outline over its image after the normal image drawing.
 * The outline's color, width and corner radius come from XML attributes or the setters. The
 * setters do not invalidate the view, so new values appear at the next draw.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.lanrera.zxbook.R;

public class StrokeImageView extends AppCompatImageView {

    /**
     * Transparent color and zero width, so nothing visible is drawn unless these are set.
     */
    private int strokeColor = 0x00000000;
    private float strokeWidth = 0;

    private float strokeRadius = 0;

    private Paint strokePaint;

    public StrokeImageView(Context context) {
        this(context, null);
    }

    public StrokeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, context);
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setStrokeRadius(float strokeRadius) {
        this.strokeRadius = strokeRadius;
    }

    private void initAttributes(AttributeSet attributeSet, Context context) {
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.Zx_StrokeImageView);

        strokeColor = a.getColor(R.styleable.Zx_StrokeImageView_strokeColor, strokeColor);
        strokeWidth = a.getDimension(R.styleable.Zx_StrokeImageView_strokeWidth, strokeWidth);
        // The attribute name strokeRadiu is used as declared in the styleable.
        strokeRadius = a.getDimension(R.styleable.Zx_StrokeImageView_strokeRadiu, strokeRadius);
        a.recycle();

        strokePaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // A stroke is centered on its path, so insetting by half the width keeps it inside the
        // bounds: width 4 on a 100x50 view gives the rect (2, 2, 98, 48).
        float adjust = strokeWidth / 2;
        RectF rectF = new RectF(adjust, adjust, width - adjust, height - adjust);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        canvas.drawRoundRect(rectF, strokeRadius, strokeRadius, strokePaint);
    }
}
