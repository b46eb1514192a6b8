/*
 * Slide page turn for the reader view: the current page bitmap moves with the finger while the
 * neighbouring page is uncovered behind a theme shadow, along x or y as ReadingConfig chooses.
 * onDown resets state, and onMove fixes the direction on the first move and then tracks reversals.
 * onUp and onFling either hand the turn over at once through setCurrentPage or requestPage, or
 * start a linear Scroller. computeScroll feeds scroller positions into touchPoint, draw2 renders
 * from the offset between downPoint and touchPoint, and finishTurn runs when the scroll ends or is
 * stopped.
 */
package com.lanrera.zxbook.reader.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.paint.PageIndex;

public class PageTurnAnimation extends BasePageTurn {

    /**
     * Animates touchPoint after release; startAutoScroll sets a new duration for each turn.
     */
    private Scroller scroller;

    /**
     * True shows PageIndex.NEXT and false shows PREVIOUS. It is fixed by the first move or by
     * onUp.
     */
    private boolean nextPage;

    /**
     * Reused on every frame; each draw resets the fixed axis and recomputes the moving one.
     */
    private Rect currentSrcRect = new Rect();
    private Rect currentDstRect = new Rect();
    private Rect nextSrcRect = new Rect();
    private Rect nextDstRect = new Rect();

    /**
     * previousPoint at (0,0) marks that no move has been recorded since onDown.
     */
    private PointF downPoint = new PointF();
    private PointF previousPoint = new PointF();
    private PointF touchPoint = new PointF();

    // 是否进入翻页状态
    private boolean isTurning;
    /**
     * Set by onMove when the latest move goes back against nextPage. It makes startAutoScroll
     * scroll toward downPoint and makes finishTurn call commitTurn.
     */
    private boolean turnComplete;

    public PageTurnAnimation(PageView pageView) {
        super(pageView);
        scroller = new Scroller(pageView.getContext(), new LinearInterpolator());
    }

    private Drawable getHorizontalShadow() {
        ReadingConfig readingConfig = ReadingConfig.getInstance();
        return readingConfig.getTheme().getLeftShadowDrawable();
    }

    private Drawable getVerticalShadow() {
        ReadingConfig readingConfig = ReadingConfig.getInstance();
        return readingConfig.getTheme().getTopShadowDrawable();
    }

    /**
     * isTurning is set by onMove and onUp and cleared by their early returns and by finishTurn.
     * While it is false, only the current page is drawn.
     */
    @Override
    public void draw2(Canvas canvas) {
        if (isTurning) {
            drawCurl(canvas);
        } else {
            drawCurrentPage(canvas);
        }
    }

    private void drawCurrentPage(Canvas canvas) {
        Bitmap currentPage = getPageBitmap(PageIndex.CURRENT);
        canvas.drawBitmap(currentPage, 0, 0, null);
    }

    private void drawCurl(Canvas canvas) {
        ReadingConfig readingConfig = ReadingConfig.getInstance();
        boolean isHorizontal = readingConfig.isHorizontal();
        if (isHorizontal) {
            drawHorizontalCurl(canvas);
        } else {
            drawVerticalCurl(canvas);
        }
    }

    private void drawHorizontalCurl(Canvas canvas) {
        int viewWidth = viewWidth();
        int viewHeight = viewHeight();

        Bitmap currentPage = getPageBitmap(PageIndex.CURRENT);
        Bitmap nextPageBitmap = getPageBitmap(nextPage ? PageIndex.NEXT : PageIndex.PREVIOUS);

        currentSrcRect.top = 0;
        currentSrcRect.bottom = viewHeight;
        currentDstRect.top = 0;
        currentDstRect.bottom = viewHeight;
        nextSrcRect.top = 0;
        nextSrcRect.bottom = viewHeight;
        nextDstRect.top = 0;
        nextDstRect.bottom = viewHeight;

        // Example with width 1000, down 800 and touch 500: left is 300, current [300,1000] is
        // drawn at [0,700] and next [700,1000] at [700,1000]. Sources and destinations match in
        // size, so nothing is scaled.
        if (nextPage) {
            int left = (int) Math.max(0, downPoint.x - touchPoint.x);
            currentSrcRect.left = left;
            currentSrcRect.right = viewWidth;
            currentDstRect.left = 0;
            currentDstRect.right = viewWidth - left;
            nextSrcRect.left = viewWidth - left;
            nextSrcRect.right = viewWidth;
            nextDstRect.left = viewWidth - left;
            nextDstRect.right = viewWidth;

            Drawable shadow = getHorizontalShadow();
            // The shadow is 30 pixels wide and starts at the page boundary.
            shadow.setBounds(nextDstRect.left, 0, nextDstRect.left + 30, viewHeight);
        } else {
            // Previous page with down 200 and touch 500: left is 300, the current page shifts
            // right to [300,1000], and the previous page's right 300 pixels fill [0,300].
            int left = (int) Math.max(0, touchPoint.x - downPoint.x);
            currentSrcRect.left = left;
            currentSrcRect.right = viewWidth;
            currentDstRect.left = left;
            currentDstRect.right = viewWidth;
            nextSrcRect.left = viewWidth - left;
            nextSrcRect.right = viewWidth;
            nextDstRect.left = 0;
            nextDstRect.right = left;

            Drawable shadow = getHorizontalShadow();
            shadow.setBounds(currentDstRect.left, 0, currentDstRect.left + 30, viewHeight);
        }

        canvas.drawBitmap(currentPage, currentSrcRect, currentDstRect, null);
        canvas.drawBitmap(nextPageBitmap, nextSrcRect, nextDstRect, null);

        Drawable shadow = getHorizontalShadow();
        shadow.draw(canvas);
    }

    /**
     * Same scheme as the horizontal case, with y and height in place of x and width.
     */
    private void drawVerticalCurl(Canvas canvas) {
        int viewWidth = viewWidth();
        int viewHeight = viewHeight();

        Bitmap currentPage = getPageBitmap(PageIndex.CURRENT);
        Bitmap nextPageBitmap = getPageBitmap(nextPage ? PageIndex.NEXT : PageIndex.PREVIOUS);

        currentSrcRect.left = 0;
        currentSrcRect.right = viewWidth;
        currentDstRect.left = 0;
        currentDstRect.right = viewWidth;
        nextSrcRect.left = 0;
        nextSrcRect.right = viewWidth;
        nextDstRect.left = 0;
        nextDstRect.right = viewWidth;

        if (nextPage) {
            int top = (int) Math.max(0, downPoint.y - touchPoint.y);
            currentSrcRect.top = top;
            currentSrcRect.bottom = viewHeight;
            currentDstRect.top = 0;
            currentDstRect.bottom = viewHeight - top;
            nextSrcRect.top = viewHeight - top;
            nextSrcRect.bottom = viewHeight;
            nextDstRect.top = viewHeight - top;
            nextDstRect.bottom = viewHeight;

            Drawable shadow = getVerticalShadow();
            shadow.setBounds(0, nextDstRect.top, viewWidth, nextDstRect.top + 30);
        } else {
            int top = (int) Math.max(0, touchPoint.y - downPoint.y);
            currentSrcRect.top = top;
            currentSrcRect.bottom = viewHeight;
            currentDstRect.top = top;
            currentDstRect.bottom = viewHeight;
            nextSrcRect.top = viewHeight - top;
            nextSrcRect.bottom = viewHeight;
            nextDstRect.top = 0;
            nextDstRect.bottom = top;

            Drawable shadow = getVerticalShadow();
            shadow.setBounds(0, currentDstRect.top, viewWidth, currentDstRect.top + 30);
        }

        canvas.drawBitmap(currentPage, currentSrcRect, currentDstRect, null);
        canvas.drawBitmap(nextPageBitmap, nextSrcRect, nextDstRect, null);

        Drawable shadow = getVerticalShadow();
        shadow.draw(canvas);
    }

    /**
     * Aborting a running scroll first runs finishTurn for the old turn, before this gesture resets
     * the state.
     */
    @Override
    public void onDown(PointF point) {
        stopScroll();
        downPoint.set(point);
        previousPoint.set(0, 0);
        touchPoint.set(point);
        nextPage = false;
        turnComplete = false;
        isTurning = false;
    }

    @Override
    public void onMove(PointF lastPoint, PointF point) {
        isTurning = true;
        ReadingConfig readingConfig = ReadingConfig.getInstance();
        boolean isHorizontal = readingConfig.isHorizontal();
        // First move since onDown: the direction comes from this move. If canTurn or canFlipTo
        // holds for that page, the current page stays and the move is not recorded, so the next
        // move repeats this check.
        if (previousPoint.x == 0 && previousPoint.y == 0) {
            if (isHorizontal) {
                this.nextPage = point.x < lastPoint.x;
            } else {
                this.nextPage = point.y < lastPoint.y;
            }
            PageIndex turnTo = nextPage ? PageIndex.NEXT : PageIndex.PREVIOUS;
            if (canTurn(turnTo)) {
                isTurning = false;
                return;
            }
            if (canFlipTo(turnTo)) {
                isTurning = false;
                return;
            }
        } else if (isHorizontal) {
            if (this.nextPage) {
                turnComplete = point.x > touchPoint.x;
            } else {
                turnComplete = point.x < touchPoint.x;
            }
        } else {
            if (this.nextPage) {
                turnComplete = point.y > touchPoint.y;
            } else {
                turnComplete = point.y < touchPoint.y;
            }
        }
        this.previousPoint.set(point);
        touchPoint.set(point);
        invalidateView();
    }

    /**
     * Treats the release as a tap. When left taps turn back, the side of the screen picks the
     * direction; otherwise every tap turns forward.
     */
    @Override
    public void onUp(PointF point) {
        isTurning = true;
        ReadingConfig readingConfig = ReadingConfig.getInstance();
        touchPoint.set(point);
        if (readingConfig.isClickLeftToTurnPageBack()) {
            this.nextPage = point.x > viewWidth() / 2;
        } else {
            // A tap on the left or top half is mirrored to the opposite half, and downPoint is
            // moved onto it so the offset starts at zero. Example: width 1000, tap x 300 gives
            // touch and down x 700, and the scroll runs from 700 to -300 in 400 ms.
            this.nextPage = true;
            if (point.x < viewWidth() / 2) {
                touchPoint.x = viewWidth() - point.x;
            }
            if (point.y < viewHeight() / 2) {
                touchPoint.y = viewHeight() - point.y;
            }
            downPoint.set(touchPoint);
        }
        PageIndex turnTo = nextPage ? PageIndex.NEXT : PageIndex.PREVIOUS;
        // When either check holds, the turn is handed over without animation.
        if (canTurn(turnTo)) {
            isTurning = false;
            setCurrentPage(turnTo);
            return;
        }
        if (canFlipTo(turnTo)) {
            isTurning = false;
            requestPage(turnTo);
            return;
        }
        startAutoScroll();
        invalidateView();
        String type = this.nextPage ? "turn_next_page" : "turn_previous_page";
        trackEvent(type, "turn_page_by_click");
    }

    /**
     * Uses the direction and turnComplete left by onMove; only slides that were not reversed are
     * tracked.
     */
    @Override
    public void onFling(PointF velocityFrom, PointF velocityTo, float velocityX, float velocityY) {
        PageIndex turnTo = nextPage ? PageIndex.NEXT : PageIndex.PREVIOUS;
        if (canTurn(turnTo)) {
            isTurning = false;
            setCurrentPage(turnTo);
            return;
        }
        if (canFlipTo(turnTo)) {
            isTurning = false;
            requestPage(turnTo);
            return;
        }
        startAutoScroll();
        invalidateView();
        if (!this.turnComplete) {
            String type = this.nextPage ? "turn_next_page" : "turn_previous_page";
            trackEvent(type, "turn_page_by_slide");
        }
    }

    private void startAutoScroll() {
        // 动画时长按剩余距离占视图宽/高的比例折算，整页为 400 毫秒
        int duration;
        int startX, startY, dX, dY;
        ReadingConfig readingConfig = ReadingConfig.getInstance();
        boolean isHorizontal = readingConfig.isHorizontal();
        int viewWidth = viewWidth();
        int viewHeight = viewHeight();
        if (isHorizontal) {
            startX = (int) touchPoint.x;
            // Example, horizontal, width 1000, down 800, touch 500, next page: dX is 700. Not
            // reversed gives -700 over 280 ms, ending at -200, where the whole next page shows.
            // Reversed gives 300 over 120 ms, back to 800 with zero offset.
            dX = (int) (viewWidth - Math.abs(downPoint.x - touchPoint.x));
            if (turnComplete) {
                dX = viewWidth - Math.min(dX, viewWidth);
            } else {
                dX = -dX;
            }
            // For previous-page turns the offset grows with touch minus down, so the sign flips.
            if (!nextPage) {
                dX = -dX;
            }
            duration = Math.abs(dX) * 400 / viewWidth;
            startY = dY = 0;
        } else {
            startY = (int) touchPoint.y;
            dY = (int) (viewHeight - Math.abs(downPoint.y - touchPoint.y));
            if (turnComplete) {
                dY = viewHeight - Math.min(dY, viewHeight);
            } else {
                dY = -dY;
            }
            if (!nextPage) {
                dY = -dY;
            }
            duration = Math.abs(dY) * 400 / viewHeight;
            startX = dX = 0;
        }
        scroller.startScroll(startX, startY, dX, dY, duration);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int currX = scroller.getCurrX();
            int currY = scroller.getCurrY();
            touchPoint.set(currX, currY);
            // Reaching the final x and y ends the turn in the same frame that draws the last
            // position.
            if (scroller.getFinalX() == currX && scroller.getFinalY() == currY) {
                finishTurn();
            }
            postInvalidateView();
        }
    }

    /**
     * isTurning is cleared before the hand-off, so the next draw shows only the current page.
     */
    private void finishTurn() {
        isTurning = false;
        if (!turnComplete) {
            setFlipDirection(nextPage);
        } else {
            commitTurn();
        }
    }

    /**
     * Jumps to the scroll's end position and finishes the turn at once, so an interrupted
     * animation still completes its hand-off. It does nothing when no scroll is running.
     */
    public void stopScroll() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            int currX = scroller.getFinalX();
            int currY = scroller.getFinalY();
            touchPoint.set(currX, currY);
            finishTurn();
            postInvalidateView();
        }
    }

}
