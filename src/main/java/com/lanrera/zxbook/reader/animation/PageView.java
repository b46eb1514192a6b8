/*
 * Declares what page-turn animations and the page cache need from the reading view: its size,
 * context and redraw calls, page bitmaps by PageIndex, checks on whether a neighbouring page can
 * be reached, and calls that set the current page, the turn direction and the animation state.
 * BasePageTurn reaches it through its helpers, and PreDrawPageCache calls releasePage, saveBitmap
 * and showBitmap on it.
 */
package com.lanrera.zxbook.reader.animation;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanrera.zxbook.reader.ReaderController;
import com.lanrera.zxbook.reader.paint.PageIndex;

public interface PageView {

    void onRelease();

    void finishTurn();

    void resetPages();

    void onFlipStart();

    int getWidth();

    int getHeight();

    Context getContext();

    void invalidate();

    void postInvalidate();

    void preloadPage(PageIndex index);

    boolean canFlipTo(PageIndex index);

    void recyclePage(PageIndex index);

    Bitmap getPageBitmap(PageIndex index);

    boolean hasPage(PageIndex index);

    void saveBitmap(Bitmap bitmap, PageIndex index);

    void showBitmap(Bitmap bitmap, PageIndex next);

    void updateView();

    void commitTurn();

    void prepareTurn();

    void setReader(ReaderController reader);

    void setFlipDirection(boolean forward);

    void requestPage(PageIndex next);

    boolean isRunning();

    void setCurrentPage(PageIndex index);

    boolean canTurn(PageIndex index);

    void setTurnDirection(boolean forward, int turnType);

    void trackEvent(String event, String turnType);

    void releasePage(PageIndex index);

    void setAnimating(boolean animating);

    void refreshPages();
}
