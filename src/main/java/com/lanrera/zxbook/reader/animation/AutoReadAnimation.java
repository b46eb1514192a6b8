/*
 * Runs auto-read by revealing the next page from the top down over the current page, driven by a
 * linear Scroller. scrollOffset is the one shared position: computeScroll writes it from the
 * scroller, onMove writes it from the finger, and draw2 reads it to split the screen between the
 * two bitmaps. A touch pauses the scroller through onTurnStart and sets interrupted, and onUp or
 * onFling resumes from the same offset through onTurnCancel. When a run reaches its end, the
 * offset drops to 0 and startAutoScroll flips forward and starts the next run, unless one of its
 * page checks stops auto-read.
 */
package com.lanrera.zxbook.reader.animation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.paint.PageIndex;
import com.lanrera.zxbook.utils.NavigationBarUtil;

public class AutoReadAnimation extends PageAnimation {
    /**
     * With speed in 0..100, a run over the full height lasts maxDuration - speed * durationDelta /
     * 100 ms: 40000 ms at speed 0, 22500 ms at 50 and 5000 ms at 100.
     */
    private final int durationDelta = 35000;
    private final int maxDuration = 40000;
    private Rect currentSrcRect = new Rect();
    private Rect currentDstRect = new Rect();
    private Rect nextSrcRect = new Rect();
    private Rect nextDstRect = new Rect();
    private Scroller scroller;
    /**
     * Pixels of the next page shown above the current page; 0 means only the current page is
     * drawn. onMove keeps it in 0..getMaxScrollOffset().
     */
    private int scrollOffset = 0;
    /**
     * True while a touch has paused a running scroll; onPageTurn ignores start requests while it
     * is set, leaving the resume to onTurnCancel.
     */
    private boolean interrupted = false;
    private int speed;
    /**
     * Last touch position, so that onMove adds only the vertical change since the previous event.
     */
    private PointF lastPoint;

    public AutoReadAnimation(PageView pageView) {
        super(pageView);
        scroller = new Scroller(pageView.getContext(), new LinearInterpolator());
        // Initial speed from the config; onPageTurn replaces it with the speed it is given.
        speed = ReadingConfig.getInstance().getAutoReadSpeed();
    }

    public boolean isScrolling() {
        return !scroller.isFinished();
    }

    @Override
    public void onTurnStart() {
        // Only a running scroll is paused, so a touch while idle leaves interrupted false and the
        // following onTurnCancel does nothing.
        if (isScrolling()) {
            scroller.abortAnimation();
            interrupted = true;
        }
    }

    @Override
    public void onTurnCancel() {
        if (interrupted) {
            interrupted = false;
            // Resumes from the current offset; startAutoScroll shortens the duration by the share
            // already covered.
            startAutoScroll(speed, scrollOffset, false);
        }
    }

    private Drawable getShadowDrawable() {
        return ReadingConfig.getInstance().getTheme().getTopShadowDrawable();
    }

    @Override
    public void draw2(Canvas canvas) {
        // At offset 0 no part of the next page is visible, so the current bitmap is drawn whole.
        if (scrollOffset == 0) {
            Bitmap bitmap = getBitmap(PageIndex.CURRENT);
            canvas.drawBitmap(bitmap, 0, 0, null);
        } else {
            drawScrolledPage(canvas, scrollOffset);
        }
    }

    @Override
    public void onDown(PointF point) {
        lastPoint = new PointF(point.x, point.y);
        onTurnStart();
    }

    @Override
    public void onMove(PointF start, PointF cur) {
        // Dragging down adds to the offset and dragging up subtracts from it: offset 400 with a
        // move from y=900 to y=850 gives 350, then the result is clamped to the valid range.
        scrollOffset = scrollOffset + (int) (cur.y - lastPoint.y);
        lastPoint.set(cur.x, cur.y);
        int maxOffset = getMaxScrollOffset();
        if(scrollOffset > maxOffset){
            scrollOffset = maxOffset;
        }
        if(scrollOffset < 0){
            scrollOffset = 0;
        }

        invalidateView();
    }

    @Override
    public void onUp(PointF cur) {
        onTurnCancel();
    }

    @Override
    public void onFling(PointF start, PointF cur, float xV, float yV) {
        onTurnCancel();
    }

    private void drawScrolledPage(Canvas canvas, int currentPageDeltaY) {
        if (canvas == null) {
            return;
        }
        int screenHeight = getViewHeight();
        int screenWidth = getViewWidth();
        Bitmap curBitmap = getBitmap(PageIndex.CURRENT);
        Bitmap nextBitmap = getBitmap(PageIndex.NEXT);
        currentSrcRect.left = 0;
        currentSrcRect.right = screenWidth;
        currentDstRect.left = 0;
        currentDstRect.right = screenWidth;
        nextSrcRect.left = 0;
        nextSrcRect.right = screenWidth;
        nextDstRect.left = 0;
        nextDstRect.right = screenWidth;

        // Offsets past the view height are possible because the maximum includes the navigation
        // bar, so they are clamped. With height 1900 and offset 600, rows 600..1900 of the current
        // page and rows 0..600 of the next page are drawn in place.
        currentSrcRect.top = currentPageDeltaY > screenHeight ? screenHeight : currentPageDeltaY;
        currentSrcRect.bottom = screenHeight;
        currentDstRect.top = currentPageDeltaY > screenHeight ? screenHeight : currentPageDeltaY;
        currentDstRect.bottom = screenHeight;
        nextSrcRect.top = 0;
        nextSrcRect.bottom = currentPageDeltaY > screenHeight ? screenHeight : currentPageDeltaY;
        nextDstRect.top = 0;
        nextDstRect.bottom = currentPageDeltaY > screenHeight ? screenHeight : currentPageDeltaY;

        // The shadow is a 30 px strip just below the boundary. It is drawn after both bitmaps so
        // it lies over them.
        getShadowDrawable().setBounds(0, nextDstRect.bottom, screenWidth, nextDstRect.bottom + 30);
        canvas.drawBitmap(curBitmap, currentSrcRect, currentDstRect, null);
        canvas.drawBitmap(nextBitmap, nextSrcRect, nextDstRect, null);
        getShadowDrawable().draw(canvas);
    }

    @Override
    public void computeScroll() {
        if (this.scroller.computeScrollOffset()) {
            int x = this.scroller.getCurrX();
            int y = this.scroller.getCurrY();
            scrollOffset = y;
            // Reaching the final position means the next page fully covers the view, so the offset
            // restarts at 0 and startAutoScroll is told to flip forward first.
            if (this.scroller.getFinalX() == x && this.scroller.getFinalY() == y) {
                scrollOffset = 0;
                startAutoScroll(speed, scrollOffset, true);

            } else {
                // Any other step only requests another frame, which calls computeScroll again.
                postInvalidateView();
            }
        }
    }

    /**
     * 启动自动滚动动画
     *
     * @param speed        自动翻页速度
     * @param startOffset  开始位置
     * @param isForceTurnNext 是否先强制翻到下一页
     */
    private void startAutoScroll(int speed, int startOffset, boolean isForceTurnNext) {
        if (isForceTurnNext) {
            setFlipDirection(true);
        }
        // Each of the three checks stops auto-read in the config instead of starting a run.
        // isEdgePage is true when the view cannot turn to NEXT, hasPage calls the view's
        // canFlipTo, and isPageReady calls the view's hasPage.
        if (isEdgePage(PageIndex.NEXT)) {
            showPage(PageIndex.NEXT);
            ReadingConfig.getInstance().setAutoRead(false);
        } else if (hasPage(PageIndex.NEXT)) {
            updatePage(PageIndex.NEXT);
            ReadingConfig.getInstance().setAutoRead(false);
        } else if (isPageReady(PageIndex.NEXT)) {
            ReadingConfig.getInstance().setAutoRead(false);
            setFlipDirection(true);
        } else {
            int endOffset = getMaxScrollOffset();
            int duration = maxDuration - speed * durationDelta / 100;
            // the part already scrolled shortens the duration proportionally
            int deltaDuration = (int) (startOffset / (float) endOffset * duration);
            int realDuration = duration - deltaDuration;
            // Only y moves, from startOffset to endOffset; x stays 0.
            scroller.startScroll(0, startOffset, 0, endOffset - startOffset, realDuration);
            postInvalidateView();
        }
    }

    private int getMaxScrollOffset() {
        // Unlike SlideAnimation.getScreenHeight, this always adds the navigation bar height. The
        // cast means the view's context must be an Activity.
        int navigationBarHeight = NavigationBarUtil.getNavigationBarHeight((Activity) getViewContext());
        return getViewHeight() + navigationBarHeight;
    }

    @Override
    public void onPageTurn(boolean autoRead, int speed) {
        Logger.d(tag, "autoRead start : " + autoRead + " speed : " + speed);
        this.speed = speed;
        if (autoRead) {
            // A touch is holding the animation; onTurnCancel resumes it when the touch ends.
            if (interrupted) {
                return;
            }
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            startAutoScroll(speed, scrollOffset, false);
        } else {
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            // Stopping past the half-way point keeps the next page. With a maximum of 2000, offset
            // 1200 sets the flip direction forward before loadPages, while offset 900 keeps the
            // current page.
            if (scrollOffset > getMaxScrollOffset() / 2) {
                setFlipDirection(true);
            }
            // Resetting the offset makes draw2 show a whole page again.
            scrollOffset = 0;
            interrupted = false;
            loadPages();
            invalidateView();
        }
    }
}
