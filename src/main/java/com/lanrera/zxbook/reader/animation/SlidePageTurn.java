/*
 * Drives a slide-style turn on top of SlideAnimation. onDown stops any running scroll and starts a
 * gesture. onMove follows the finger only once isVerticalDrag has returned true. onFling picks the
 * next or previous page and either hands over to the view or starts a Scroller run along y.
 * computeScroll copies the scroller position into the current point, and when the scroll ends it
 * resets, loads pages and commits the turn. Each flip change is reported as a slide event.
 */
package com.lanrera.zxbook.reader.animation;

import android.graphics.PointF;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.lanrera.zxbook.reader.paint.PageIndex;

public class SlidePageTurn extends SlideAnimation {

    /**
     * Scroll length in milliseconds, which also scales the fling velocity into a scroll distance.
     */
    private final int duration = 1000;
    /**
     * True from onDown until a move that isVerticalDrag accepts; while it is true, moves are not
     * drawn and flings are ignored.
     */
    private boolean turning;
    private Scroller scroller;

    public SlidePageTurn(PageView view) {
        super(view);
        Interpolator interpolator = PathInterpolatorCompat.create(0, 0.15f, 0.32f, 1f);
        scroller = new Scroller(view.getContext(), interpolator);
    }

    @Override
    public void onDown(PointF event) {
        release();
        turning = true;
        setOriginPoint(event);
        setCurrentPoint(event);
    }

    @Override
    public void onMove(PointF origin, PointF point) {
        if (turning) {
            if (isVerticalDrag(origin, point)) {
                turning = false;
            }
        }
        if (!turning) {
            setCurrentPoint(point);
            invalidateView();
        }
    }

    @Override
    public void onFling(PointF from, PointF origin, float velocityX, float velocityY) {
        if (turning) {
            return;
        }
        boolean turnNext = isReachingEdge(from, origin, getOffset());
        // isPageLoaded leads to preparePage and a reset origin. Otherwise, when canTurnPage is
        // false, an existing bitmap is committed and shown, or else a scroll starts; when it is
        // true, the page is loaded.
        if (isPageLoaded(turnNext)) {
            preparePage(turnNext ? PageIndex.NEXT : PageIndex.PREVIOUS);
            resetOrigin();
            invalidateView();
        } else if (!canTurnPage(turnNext)) {
            if (hasPageBitmap(turnNext)) {
                commitTurn();
                showPage(turnNext ? PageIndex.NEXT : PageIndex.PREVIOUS);
            } else {
                if (hasPageBitmap(turnNext)) {
                    updatePage(turnNext ? PageIndex.NEXT : PageIndex.PREVIOUS);
                    return;
                }
                // Velocity in px/s times a quarter of the duration in seconds: 2000 px/s gives
                // 2000 / 1000 * 1000 / 4 = 500 px. A result that truncates to 0 resets instead of
                // scrolling.
                int yVelocity = (int) (velocityY / 1000 * duration / 4);
                if (yVelocity == 0) {
                    resetScroller();
                    invalidateView();
                    return;
                }
                scroller.startScroll(0, (int) getCurrentPoint().y, 0, yVelocity, duration);
                invalidateView();
            }
        } else {
            loadPage(turnNext ? PageIndex.NEXT : PageIndex.PREVIOUS);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int currX = scroller.getCurrX();
            int currY = scroller.getCurrY();
            getCurrentPoint().set(currX, currY);
            // Resetting before loadPages and commitTurn leaves the offset at the scroll distance
            // and the point at the origin for the next gesture.
            if (scroller.isFinished()) {
                resetScroller();
                loadPages();
                commitTurn();
            }
            invalidateView();
        }
    }

    private void resetScroller() {
        setOffset(getScrollDistance());
        setCurrentPoint(getOriginPoint());
    }

    /**
     * Only a running scroll is stopped, reset to the origin rather than its end; after
     * forceFinished, computeScrollOffset returns false, so loadPages and commitTurn do not run for
     * it.
     */
    @Override
    public void release() {
        if (!scroller.isFinished()) {
            resetScroller();
            scroller.forceFinished(true);
            invalidateView();
        }
    }

    @Override
    protected void onFlipChanged(boolean flipNext) {
        reportEvent(flipNext ? "turn_next_page" : "turn_previous_page", "turn_page_by_slide");
    }

}
