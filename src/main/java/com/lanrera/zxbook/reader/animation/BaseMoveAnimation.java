/*
 * Adds timed auto-reading to the vertical slide. A linear Scroller moves the inherited
 * currentPoint upward, so SlideAnimation.drawPages slides pages and crosses page boundaries just
 * as it does for a drag. computeScroll copies each scroller position into currentPoint and, when
 * the scroll finishes, either hands over to tryTurnPage or starts another run. Touches pause the
 * scroller in onDown and resume it in onUp or onFling through the interrupted flag, and onPageTurn
 * starts or stops the whole mode.
 */
package com.lanrera.zxbook.reader.animation;

import android.graphics.PointF;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.paint.PageIndex;

/**
 * 竖直方向运动的动画
 */

public class BaseMoveAnimation extends SlideAnimation {
    /**
     * Same scale as AutoReadAnimation: a full screen height takes 40000 ms at speed 0 and 5000 ms
     * at speed 100.
     */
    private final int durationDelta = 35000;
    private final int maxDuration = 40000;
    private Scroller scroller;
    private boolean interrupted = false;
    /**
     * Set only by onPageTurn; until then it is 0, which gives the slowest duration.
     */
    private int speed;

    public BaseMoveAnimation(PageView pageView) {
        super(pageView);
        scroller = new Scroller(pageView.getContext(), new LinearInterpolator());
    }

    @Override
    public void onDown(PointF point) {
        onTurnStart();
        // Folds the current scroll distance into offset and then anchors origin and current at the
        // touch, so getScrollDistance returns the same value and the page does not jump under the
        // finger.
        setOffset(getScrollDistance());
        setOriginPoint(point);
        setCurrentPoint(point);
    }

    @Override
    public void onMove(PointF start, PointF cur) {
        setCurrentPoint(cur);
        postInvalidateView();
    }

    @Override
    public void onUp(PointF cur) {
        onTurnCancel();
    }

    @Override
    public void onFling(PointF start, PointF cur, float xV, float yV) {
        onTurnCancel();
    }

    @Override
    public void computeScroll() {
        if (this.scroller.computeScrollOffset()) {
            int x = this.scroller.getCurrX();
            int y = this.scroller.getCurrY();
            // Writes into the inherited point object in place, so the next draw sees the new
            // distance.
            getCurrentPoint().set(x, y);
            // computeScrollOffset also returns true on the step that reaches the end, which is
            // when isFinished turns true, so this branch runs once per completed run.
            if (scroller.isFinished()) {
                if (!tryTurnPage()) {
                    startAutoAnimation(speed);
                }
            }
            postInvalidateView();
        }
    }

    /**
     * Checks the next-page conditions in this order. Each match stops auto-read in the config and
     * returns true; false means scrolling should continue.
     */
    private boolean tryTurnPage() {
        if (isPageLoaded(true)) {
            updatePage(PageIndex.NEXT);
            resetOrigin();
            postInvalidateView();
            ReadingConfig.getInstance().setAutoRead(false);
            return true;
        } else if (canTurnPage(true)) {
            showPage(PageIndex.NEXT);
            ReadingConfig.getInstance().setAutoRead(false);
            return true;
        } else if (hasPageBitmap(true)) {
            loadPage(PageIndex.NEXT);
            ReadingConfig.getInstance().setAutoRead(false);
            return true;
        }
        return false;
    }

    private boolean isScrolling() {
        return !scroller.isFinished();
    }

    @Override
    public void onTurnStart() {
        if (isScrolling()) {
            scroller.abortAnimation();
            interrupted = true;
        }
    }

    @Override
    public void onTurnCancel() {
        if (interrupted) {
            interrupted = false;
            startAutoAnimation(speed);
        }
    }

    @Override
    public void onPageTurn(boolean autoRead, int speed) {
        Logger.d("BaseMoveAnimation", "autoRead start : " + autoRead + " speed : " + speed);

        this.speed = speed;
        if (autoRead) {
            if (interrupted) {
                return;
            }
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            // Pages are loaded before tryTurnPage so that its checks see the current page state.
            loadPages();
            if (!tryTurnPage()) {
                startAutoAnimation(speed);
            }
        } else {
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            interrupted = false;

            // Stopping resets and reloads the pages instead of keeping a half-slid position.
            resetPages();
            loadPages();
            postInvalidateView();
        }
    }

    private void startAutoAnimation(int speed) {
        int viewHeight = getScreenHeight();
        int duration = maxDuration - speed * durationDelta / 100;
        int scrollDistance = (int) getScrollDistance();
        int absScrollDistance = Math.abs(scrollDistance);
        // A positive distance (toward the previous page) is scrolled back by its own size. A zero
        // or negative one scrolls the rest of a screen height: height 2000 and distance -500 give
        // 1500. The sign is then flipped so the content moves up.
        float dy = scrollDistance > 0 ? absScrollDistance : viewHeight - absScrollDistance;
        dy = -dy;
        // This equals duration * |dy| / height. At speed 50, 22500 ms becomes 22500 - 0.25 * 22500
        // = 16875 ms for 1500 px.
        int realDuration = duration - (int) (((viewHeight - Math.abs(dy)) / viewHeight) * duration);
        Logger.d("BaseMoveAnimation", "startAnimation speed : " + speed + " duration : " + realDuration + " deltaY : " + dy + " scrollY : " + scrollDistance);

        // Starts from the current y, so the slide continues from where the page is drawn now.
        scroller.startScroll(0, (int) getCurrentPoint().y, 0, (int) dy, realDuration);
        postInvalidateView();
    }

    @Override
    public void release() {
        //do nothing
    }
}
