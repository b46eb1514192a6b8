/*
 * Declares what the page view and the reading screen need from the reading session: the book and
 * position, pages and bitmaps for turning animations, touch and selection handling, lifecycle
 * forwarding, bookmarks, awards, ads and menus. ReaderView drives the page methods during a turn.
 * It asks whether a page can be turned or is ready, requests empty pages, paints bitmaps, and
 * reports when scrolling finishes so the session can advance. Selection callbacks come in through
 * the inherited SelectionCallback type.
 */
package com.lanrera.zxbook.reader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.lanrera.zxbook.reader.entrance.ReadAwardBean;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.paint.PageIndex;
import com.lanrera.zxbook.reader.paint.ReaderPageView;
import com.lanrera.zxbook.reader.selection.SelectionCallback;

import java.util.List;

public interface ReaderController extends SelectionCallback {

    void onPageChange();

    Book2 getBook();

    void setBook(Book2 book, ReadPosition position);

    ReaderPageView getCurrentPage();

    ReaderPageView getPage(PageIndex index);

    void refreshContent();

    void onEmptyPage(PageIndex index);

    /**
     * ReaderView answers its own hasPage query by returning this result directly.
     */
    boolean isPageEmpty(PageIndex index);

    boolean isBookmarked();

    void saveAwardNotifyTime(long shownAwardTime);

    /**
     * ReaderView offers each down, move and up gesture here first, passing MotionEvent action
     * constants. A true result stops the view from doing any selection or page-turn handling for
     * that event.
     */
    boolean handleTouch(int action, float ex, float ey);

    void onStart();

    void onResume();

    void onStop();

    void performResume();

    void recyclePage(PageIndex index);

    boolean hasReadAward();

    boolean isPageReady(PageIndex direction);

    void setDirection(boolean forward);

    void performStart();

    ReadPosition getCurrentPosition();

    void saveReadProgress();

    void cancelPendingMessages();

    void setSelectionEnabled(boolean selectionEnabled);

    String getSelectedText(TextRegion textRegion);

    List<Rect> getHighlightRects(TextRegion textRegion);

    void hideSelectionMenu();

    /**
     * When a volume-key or programmatic turn finds this false, ReaderView calls onPageStart with
     * the requested direction instead of turning.
     */
    boolean canTurnPage(PageIndex direction);

    long getShownAwardMinutes();

    long getNextAwardMinutes();

    boolean onBackPressed();

    void recycle();

    void clearCache();

    void onScrollingBack();

    void preDraw(Bitmap bitmap, PageIndex pageIndex);

    void resumeChapterAd();

    boolean shouldShowAwardNotify();

    void onPause();

    boolean isLongPressAllowed();

    void gotoPosition(ReadPosition position);

    void trackEvent(String eventType, String source);

    /**
     * ReaderView calls this right after its page cache has swapped bitmaps, with NEXT for a
     * forward turn and PREVIOUS otherwise, and then calls onPageChange.
     */
    void onScrollingFinished(PageIndex direction);

    /**
     * ReaderView's saveBitmap forwards here to paint the page for the given index into the
     * supplied bitmap.
     */
    void paint(Bitmap bitmap, PageIndex index);

    void onPageStart(PageIndex index);

    void performDestroy();

    void performPause();

    void onOrientationChanged();

    Activity getActivity();

    void closeBook();

    void reloadBook();

    void saveState();

    void restoreState();

    void acquireWakeLock();

    boolean isLoading();

    void addToShelf(String source);

    void onWindowFocusChanged(boolean hasFocus);

    void showReadAward(ReadAwardBean awardBean, int tag);

    ReadPosition findPosition(int x, int y);

    long getProgress();

    void selectPosition(ReadPosition position);

    void showMenu();

    void onDestroy();

    void startAutoRefresh();

    void stopAutoRefresh();

    void disableSmartTouch();

    void enableSmartTouch();

    void pauseChapterAd();

    void performStop();

    void addBookmark();

    void removeBookmark();

    boolean isAnimating();

    void refreshMenuAd();

    void onDownloadChapterClick();

    void onPurchaseOptionClick();

    void onAddToShelf(String bookPath);

    void openReadTask();

    void showExitDialog();

    void showPurchaseExitDialog();
}
