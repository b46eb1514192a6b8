// Stand-in for FBReader's ZLPaintContext: draws text, lines, bitmaps and drawables onto a canvas.
package org.geometerplus.zlibrary.core.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ZLPaintContext {
    private final Canvas myCanvas;

    /** A null canvas measures only: every draw call is skipped. */
    public ZLPaintContext(Canvas canvas) {
        myCanvas = canvas;
    }

    public void drawString(int x, int y, char[] string, int offset, int length, Paint paint) {
        if (myCanvas != null) {
            myCanvas.drawText(string, offset, length, x, y, paint);
        }
    }

    public void drawLine(int x0, int y0, int x1, int y1, Paint paint) {
        if (myCanvas != null) {
            myCanvas.drawLine(x0, y0, x1, y1, paint);
        }
    }

    public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
        if (myCanvas != null) {
            myCanvas.drawBitmap(bitmap, src, dst, paint);
        }
    }

    public void drawDrawable(Drawable drawable) {
        if (myCanvas != null) {
            drawable.draw(myCanvas);
        }
    }
}
