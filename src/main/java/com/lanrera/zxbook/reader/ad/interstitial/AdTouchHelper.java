/*
 * Hides the interstitial ad when the user touches the page outside it. bindReaderContainer
 * registers this helper for every touch the ReaderContainer dispatches, and each touch is fed to a
 * GestureTouchListener. A down or up outside the visible rectangle of the container's first child,
 * or any drag, removes all views from the ad container. setAdContainer must be called before the
 * first touch, because updateAdBounds and removeAdViews use the container directly.
 */
package com.lanrera.zxbook.reader.ad.interstitial;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.lanrera.zxbook.reader.GestureTouchListener;
import com.lanrera.zxbook.reader.ReaderContainer;

class AdTouchHelper implements ReaderContainer.OnDispatchTouchEventListener, GestureTouchListener.GestureCallback {
    private final GestureTouchListener gestureDetector;
    private final InterstitialAdManager manager;
    private ViewGroup adContainer;
    private ReaderContainer readerContainer;
    private Rect adBounds = new Rect();
    private Context appContext;

    AdTouchHelper(Activity activity, InterstitialAdManager manager) {
        gestureDetector = new GestureTouchListener(activity, this);
        appContext = activity.getApplicationContext();
        this.manager = manager;
    }

    void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    void destroy() {
        gestureDetector.cancel();
    }

    void bindReaderContainer(ReaderContainer readerContainer) {
        this.readerContainer = readerContainer;
        this.readerContainer.setOnDispatchTouchEventListener(this);
    }

    ViewGroup getAdContainer() {
        return adContainer;
    }

    @Override
    public void onDispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouch(readerContainer, ev);
    }

    @Override
    public void onLongPress(PointF downPoint) {

    }

    /**
     * Bounds are read again on each down, because the ad may have moved or been replaced since the
     * last gesture.
     */
    @Override
    public boolean onDown(PointF downPoint) {
        updateAdBounds();
        if (!isInsideAd((int) downPoint.x, (int) downPoint.y)) {
            removeAdViews();
        }
        return false;
    }

    @Override
    public void onDrag(PointF downPoint, PointF curPoint, boolean isSlide) {
        // Any drag clears the ad, even one that started inside it.
        removeAdViews();
    }

    @Override
    public void onFling(PointF downPoint, PointF curPoint, float vX, float vY, boolean isSlide) {

    }

    @Override
    public void onUp(PointF upPoint, boolean isSlide) {
        updateAdBounds();
        if (!isInsideAd((int) upPoint.x, (int) upPoint.y)) {
            removeAdViews();
        }
    }

    @Override
    public void onCancel() {

    }

    /**
     * Only the first child is measured. With no child the rect is emptied, so isInsideAd returns
     * false for every point.
     */
    void updateAdBounds() {
        if (adContainer.getChildCount() == 0) {
            adBounds.setEmpty();
            return;
        }
        adContainer.getChildAt(0).getGlobalVisibleRect(adBounds);
    }

    boolean isInsideAd(int x, int y) {
        boolean bounds = false;
        int left = adBounds.left;
        int top = adBounds.top;
        int right = adBounds.right;
        int bottom = adBounds.bottom;

        // Left and top are inclusive and right and bottom exclusive; an empty or inverted rect
        // matches nothing. For bounds 0,100,1080,900 the point 540,900 is outside, while 540,899
        // is inside.
        if (left < right && top < bottom && x >= left && x < right && y >= top && y < bottom) {
            bounds = true;
        }

        return bounds;
    }

    /**
     * This only detaches the views from the container; AdViewCache still references them and their
     * requests.
     */
    void removeAdViews() {
        if (adContainer.getChildCount() > 0) {
            adContainer.removeAllViews();
        }
    }
}
