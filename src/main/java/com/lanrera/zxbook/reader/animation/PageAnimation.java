/*
 * Base for the page animations: it holds the PageView and exposes the view's size, context, redraw
 * and page-state calls as package-level wrappers, and implements the speed step from
 * PageTurnListener. Several wrapper names differ from the view methods they call; for example,
 * hasPage calls canFlipTo, isPageReady calls hasPage and loadPages calls finishTurn. Subclasses
 * reach the view only through these wrappers, because the view field is private.
 */
package com.lanrera.zxbook.reader.animation;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.paint.PageIndex;

public abstract class PageAnimation implements PageTurnListener {
    /**
     * Shared by all subclasses; AutoReadAnimation uses it as its log tag.
     */
    protected final String tag = "AutoReadAnimation";

    private PageView view;

    PageAnimation(PageView pageView) {
        this.view = pageView;
    }

    /**
     * 调整自动阅读速度
     *
     * @param enabled 是加速还是减速，true 加速 false 减速
     */
    @Override
    public void setAnimationEnabled(boolean enabled) {
        int speed = ReadingConfig.getInstance().getAutoReadSpeed();
        // newSpeed starts at 100, so an increase that would pass 100 lands on 100: 98 gives 100,
        // and 97 gives 100 by adding 3.
        int newSpeed = 100;
        if (enabled) {
            // At a limit a toast is shown instead, after the previous toast is cancelled, and the
            // config is not written.
            if (speed == 100) {
                ToastUtil.cancelToast();
                ToastUtil.showShort("已经是最高速度了");
                return;
            }
            int increased = speed + 3;
            if (increased <= 100) {
                newSpeed = increased;
            }
        } else {
            if (speed == 0) {
                ToastUtil.cancelToast();
                ToastUtil.showShort("已经是最低速度了");
                return;
            }
            // Decreases are clamped at 0, so a speed of 2 becomes 0.
            newSpeed = speed - 3;
            if (newSpeed < 0) {
                newSpeed = 0;
            }
        }
        ReadingConfig.getInstance().setAutoReadSpeed(newSpeed);
    }

    final int getPageOffset(PageIndex pageIndex) {
        // Returns 0 for every index and cannot be overridden, so every page offset that
        // SlideAnimation reads is 0.
        return 0;
    }

    public final int getViewWidth() {
        return view.getWidth();
    }

    public final int getViewHeight() {
        return view.getHeight();
    }

    public final Context getViewContext() {
        return view.getContext();
    }

    final void invalidateView() {
        view.invalidate();
    }

    final void postInvalidateView() {
        // Unlike invalidateView, this can be called off the UI thread and only queues a redraw.
        view.postInvalidate();
    }

    final Bitmap getBitmap(PageIndex pageIndex) {
        return view.getPageBitmap(pageIndex);
    }

    final void preparePage(PageIndex pageIndex) {
        view.recyclePage(pageIndex);
    }

    final void resetPages() {
        view.onFlipStart();
    }

    final void loadPages() {
        view.finishTurn();
    }

    final void commitTurn() {
        view.commitTurn();
    }

    final void setFlipDirection(boolean moveToNext) {
        view.setFlipDirection(moveToNext);
    }

    final boolean isEdgePage(PageIndex pageIndex) {
        // True when the view cannot turn to the given page.
        return !view.canTurn(pageIndex);
    }

    final void showPage(PageIndex pageIndex) {
        view.setCurrentPage(pageIndex);
    }

    final void loadPage(PageIndex pageIndex) {
        view.requestPage(pageIndex);
    }

    final boolean hasPage(PageIndex pageIndex) {
        return view.canFlipTo(pageIndex);
    }

    final void updatePage(PageIndex pageIndex) {
        view.preloadPage(pageIndex);
    }

    final boolean isPageReady(PageIndex pageIndex) {
        return view.hasPage(pageIndex);
    }

    final void reportEvent(String category, String action) {
        view.trackEvent(category, action);
    }


    @Override
    public void onDestroy() {
        //do nothing
    }

    public void release() {
        //do nothing
    }
}
