/*
 * Declares a cache of page bitmaps keyed by PageIndex that can be sized, drawn into, marked dirty,
 * released and rotated after a turn.
 */
package com.lanrera.zxbook.reader.animation;

import android.graphics.Bitmap;

import com.lanrera.zxbook.reader.paint.PageIndex;

public interface PageBitmapCache {

    void setSize(int width, int height);

    void drawPage(PageIndex index);

    void cancelDraw();

    Bitmap getBitmap(PageIndex index);

    void markAllDirty();

    void release();

    void swapPages(boolean next);
}
