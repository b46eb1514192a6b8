/*
 * Declares the gesture, fling, scroll, drawing and teardown callbacks that a page-turn handler
 * such as BasePageTurn implements; onMove and onFling each receive two points.
 */
package com.lanrera.zxbook.reader.animation;

import android.graphics.Canvas;
import android.graphics.PointF;

public interface TouchHandler {

    void onDown(PointF event);

    void onMove(PointF origin, PointF point);

    void onUp(PointF event);

    void onFling(PointF origin, PointF event, float velocityX, float velocityY);

    void computeScroll();

    void draw2(Canvas canvas);

    void onDestroy();
}
