/*
 * Turns pages by dragging or tapping. onDown resets the gesture state. onMove fixes the direction
 * on the first movement and then tracks whether the finger has moved back. onUp or onFling either
 * hands off to the view or starts a zero-length Scroller run. computeScroll then copies the
 * scroller position into currentPoint and, once the end point is reached, reports the flip
 * direction or commits the turn through notifyTurn. The axis, horizontal or vertical, is read from
 * ReadingConfig on each call, and drawing paints only the current page bitmap at the origin.
 */
package com.lanrera.zxbook.reader.animation;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.paint.PageIndex;

/**
 * 单纯的拖动翻页
 */
public class DragPageTurn extends BasePageTurn {
    /**
     * Point where the gesture began; onUp overwrites it with the mirrored tap point when every tap
     * turns forward.
     */
    private PointF downPoint = new PointF();
    /**
     * Stays at (0,0) until onMove records a point, which is how onMove recognises the first
     * movement of a gesture; a move to exactly (0,0) would count as first again.
     */
    private PointF lastPoint = new PointF();
    private PointF currentPoint = new PointF();
    private boolean forward;
    private Scroller scroller;
    /**
     * True when the latest move went back against the chosen direction; notifyTurn then commits
     * instead of reporting a flip.
     */
    private boolean reversed;

    public DragPageTurn(PageView view) {
        super(view);
        // startSnap always passes duration 0, so the next computeScrollOffset jumps straight to
        // the final position whatever the interpolator.
        scroller = new Scroller(view.getContext(), new LinearInterpolator());
    }

    @Override
    public void draw2(Canvas canvas) {
        canvas.drawBitmap(getPageBitmap(PageIndex.CURRENT), 0f, 0f, null);
        // 同时取出相邻页的位图
        getPageBitmap(PageIndex.NEXT);
        getPageBitmap(PageIndex.PREVIOUS);
    }

    @Override
    public void onDown(PointF event) {
        // A snap still running is finished first, which may flip or commit the previous turn
        // before the new gesture's state is reset.
        cancelScroll();
        downPoint.set(event);
        lastPoint.set(0, 0);
        currentPoint.set(event);
        forward = false;
        reversed = false;
    }

    @Override
    public void onMove(PointF origin, PointF point) {
        boolean horizontal = ReadingConfig.getInstance().isHorizontal();
        // On the first move the direction comes from comparing with origin: horizontal with
        // origin.x 500 and point.x 420 gives forward and NEXT. If canTurn or canFlipTo holds, the
        // method returns before lastPoint is set, so the next move is again treated as first.
        if (lastPoint.x == 0 && lastPoint.y == 0) {
            forward = horizontal ? point.x < origin.x : point.y < origin.y;
            PageIndex pageIndex = forward ? PageIndex.NEXT : PageIndex.PREVIOUS;
            if (canTurn(pageIndex)) {
                return;
            } else if (canFlipTo(pageIndex)) {
                return;
            }
        } else if (horizontal) {
            if (forward) {
                reversed = point.x > currentPoint.x;
            } else {
                reversed = point.x < currentPoint.x;
            }
        } else {
            if (forward) {
                reversed = point.y > currentPoint.y;
            } else {
                reversed = point.y < currentPoint.y;
            }
        }
        lastPoint.set(point);
        currentPoint.set(point);
        invalidateView();
    }

    @Override
    public void onUp(PointF event) {
        currentPoint.set(event);
        boolean clickLeftToTurnPageBack = ReadingConfig.getInstance().isClickLeftToTurnPageBack();
        // With this option on, the side of the tap decides: x right of the middle goes forward,
        // and left of or on the middle goes back.
        if (clickLeftToTurnPageBack) {
            forward = event.x > viewWidth() / 2;
        } else {
            // Otherwise every tap goes forward, and a point in the left or top half is mirrored: x
            // 100 on a 1080-wide view becomes 980, and downPoint gets the same point, so startSnap
            // sees no dragged distance.
            forward = true;
            if (event.x < viewWidth() / 2) {
                currentPoint.x = viewWidth() - event.x;
            }
            if (event.y < viewHeight() / 2) {
                currentPoint.y = viewHeight() - event.y;
            }
            downPoint.set(currentPoint);
        }
        // When canTurn holds the page is set directly, and when canFlipTo holds it is requested
        // instead; only when both fail does the snap run and the tap get tracked.
        PageIndex pageIndex = forward ? PageIndex.NEXT : PageIndex.PREVIOUS;
        if (canTurn(pageIndex)) {
            setCurrentPage(pageIndex);
            return;
        } else if (canFlipTo(pageIndex)) {
            requestPage(pageIndex);
            return;
        }
        startSnap();
        invalidateView();
        trackEvent(forward ? "turn_next_page" : "turn_previous_page", "turn_page_by_click");
    }

    @Override
    public void onFling(PointF from, PointF origin, float velocityX, float velocityY) {
        // Uses the direction fixed in onMove; the velocities are ignored, and the tracking event
        // is sent only when the drag did not end reversed.
        PageIndex pageIndex = forward ? PageIndex.NEXT : PageIndex.PREVIOUS;
        if (canTurn(pageIndex)) {
            setCurrentPage(pageIndex);
            return;
        } else if (canFlipTo(pageIndex)) {
            requestPage(pageIndex);
            return;
        }
        startSnap();
        invalidateView();
        if (!reversed) {
            trackEvent(forward ? "turn_next_page" : "turn_previous_page", "turn_page_by_slide");
        }
    }

    /**
     * Sets the scroller to move currentPoint along the drag axis from its present position,
     * keeping the other axis at 0.
     */
    private void startSnap() {
        boolean horizontal = ReadingConfig.getInstance().isHorizontal();
        int width = viewWidth();
        int height = viewHeight();

        int deltaX = 0;
        int deltaY = 0;
        int startX;
        int startY;
        if (horizontal) {
            startX = (int) (currentPoint.x);
            // Forward, not reversed, on a 1080-wide view from x 900 to 300: 600 was dragged,
            // offset is 480, negated to -480, so the end x is 300 - 480 = -180.
            int offset = (int) (width - Math.abs(downPoint.x - currentPoint.x));
            // When reversed the offset always works out to the distance already dragged, 600 in
            // that example; with forward it stays positive, so the end is 300 + 600 = 900, back at
            // downPoint.
            if (reversed) {
                offset = width - Math.min(offset, width);
            } else {
                offset = -offset;
            }
            deltaX = forward ? offset : -offset;
            startY = 0;
        } else {
            startY = (int) (currentPoint.y);
            int offset = (int) (height - Math.abs(downPoint.y - currentPoint.y));
            if (reversed) {
                offset = height - Math.min(offset, height);
            } else {
                offset = -offset;
            }
            deltaY = forward ? offset : -offset;
            startX = 0;
        }
        scroller.startScroll(startX, startY, deltaX, deltaY, 0);
    }

    @Override
    public void computeScroll() {
        // The end is found by comparing the current and final positions, so with the zero-length
        // scroll notifyTurn runs on the first frame after startSnap.
        if (scroller.computeScrollOffset()) {
            int currX = scroller.getCurrX();
            int currY = scroller.getCurrY();
            currentPoint.set(currX, currY);
            if (scroller.getFinalX() == currX && scroller.getFinalY() == currY) {
                notifyTurn();
            }
            postInvalidateView();
        }
    }

    /**
     * A drag that ended in its own direction reports that direction through setFlipDirection; a
     * reversed one calls commitTurn, which asks the view to updateView.
     */
    private void notifyTurn() {
        if (!reversed) {
            setFlipDirection(forward);
        } else {
            commitTurn();
        }
    }

    /**
     * Ends a running snap at its final point and still runs notifyTurn, so an interrupted turn is
     * completed rather than dropped; it does nothing once the scroller has finished.
     */
    public void cancelScroll() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            int currX = scroller.getFinalX();
            int currY = scroller.getFinalY();
            currentPoint.set(currX, currY);
            notifyTurn();
            postInvalidateView();
        }
    }
}
