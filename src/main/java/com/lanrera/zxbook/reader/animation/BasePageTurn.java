/*
 * Gives page-turn animations one PageView, fixed at construction, and forwards their size queries,
 * redraws, page bitmap lookups, page changes, preloads and event tracking to it through final
 * helpers. Subclasses add the touch and scroll logic, and onDestroy does nothing here.
 */
package com.lanrera.zxbook.reader.animation;

import android.graphics.Bitmap;

import com.lanrera.zxbook.reader.paint.PageIndex;

/**
 * 翻页动画基类，处理与 PageView 的接口调用
 */

public abstract class BasePageTurn implements TouchHandler {
    private PageView view;

    BasePageTurn(PageView view) {
        this.view = view;
    }

    @Override
    public void onDestroy() {
    }

    public final int viewWidth() {
        return view.getWidth();
    }

    public final int viewHeight() {
        return view.getHeight();
    }

    final void invalidateView() {
        view.invalidate();
    }

    final void postInvalidateView() {
        view.postInvalidate();
    }

    final Bitmap getPageBitmap(PageIndex index) {
        return view.getPageBitmap(index);
    }

    final void setFlipDirection(boolean next) {
        view.setFlipDirection(next);
    }

    final void commitTurn() {
        view.updateView();
    }

    /**
     * Negates the view's answer, so true here means view.canTurn returned false for index.
     */
    final boolean canTurn(PageIndex index) {
        return !view.canTurn(index);
    }

    final void setCurrentPage(PageIndex index) {
        view.setCurrentPage(index);
    }

    final boolean canFlipTo(PageIndex index) {
        return view.canFlipTo(index);
    }

    /**
     * Forwards to view.preloadPage, not to view.requestPage.
     */
    final void requestPage(PageIndex index) {
        view.preloadPage(index);
    }

    final void trackEvent(String event, String args) {
        view.trackEvent(event, args);
    }

}
