/*
 * Each onDraw renders the target view into a bitmap one eighth its size, then stretches that
 * bitmap back over the target's area with filtering, which blurs it, and finally tints the whole
 * view.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 毛玻璃 View：把 setBlurredView 指定的 View 缩小后放大绘制（模糊），再盖一层半透明白色。
 */
public class BlurringView extends View {
    private static final int DOWNSAMPLE = 8;

    private View blurredView;
    private Bitmap bitmap;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect dst = new Rect();

    public BlurringView(Context context) {
        super(context);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blurredView != null && blurredView.getWidth() > 0 && blurredView.getHeight() > 0) {
            int w = Math.max(1, blurredView.getWidth() / DOWNSAMPLE);
            int h = Math.max(1, blurredView.getHeight() / DOWNSAMPLE);
            // The bitmap is reused while the target keeps its size, and eraseColor clears the
            // previous frame first. Example: a 1080x1920 target gives a 135x240 bitmap.
            if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            bitmap.eraseColor(Color.TRANSPARENT);
            Canvas small = new Canvas(bitmap);
            small.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
            // Drawing the view directly skips the parent's scroll translation, so it is undone
            // here.
            small.translate(-blurredView.getScrollX(), -blurredView.getScrollY());
            blurredView.draw(small);
            canvas.save();
            // getX and getY are relative to each view's parent, so the bitmap lands over the
            // target when both views share one parent.
            canvas.translate(blurredView.getX() - getX(), blurredView.getY() - getY());
            dst.set(0, 0, blurredView.getWidth(), blurredView.getHeight());
            canvas.drawBitmap(bitmap, null, dst, bitmapPaint);
            canvas.restore();
        }
        // The tint is drawn even when there is no target view.
        canvas.drawColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
    }
}
