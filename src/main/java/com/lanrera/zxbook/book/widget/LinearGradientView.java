/*
 * Paints the whole view with a top-to-bottom linear gradient between the two colours given to
 * setColors. onDraw builds the shader lazily from the current height and caches it on the paint.
 * setColors and onSizeChanged both drop the cached shader, so the next draw rebuilds it with the
 * new colours or the new size.
 */
package com.lanrera.zxbook.book.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Background behind the home page's top: a vertical gradient from the start to the end colour of
 * the banner page on show.
 */
public class LinearGradientView extends View {

    public static final int DEFAULT_START_COLOR = 0;
    public static final int DEFAULT_END_COLOR = 0;

    private int startColor = DEFAULT_START_COLOR;
    private int endColor = DEFAULT_END_COLOR;
    /**
     * Holds the cached gradient shader; a null shader tells onDraw that it must build a new one.
     */
    private final Paint paint = new Paint();

    public LinearGradientView(Context context) {
        this(context, null);
    }

    public LinearGradientView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearGradientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        paint.setShader(null);
        invalidate();
    }

    /**
     * Returns a fresh two-element array, start colour first, so changing the array does not touch
     * the view's colours.
     */
    public int[] getStartAndEndColor() {
        return new int[]{startColor, endColor};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paint.getShader() == null) {
            paint.setShader(new LinearGradient(0, 0, 0, getHeight(), startColor, endColor, Shader.TileMode.CLAMP));
        }
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        paint.setShader(null);
    }
}
