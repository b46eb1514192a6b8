/*
 * Coordinates in-page and chapter-end ads in the reader. The constructor builds one layout tracker
 * and one view cache, shares them between two AdPrefetcher instances (one per ad kind), and adds
 * the touch helper. For each page, prepareAds looks up the current strategy stage for each kind
 * and lets the matching prefetcher load ahead. On a frequency match it moves the prefetched view
 * onto that page index, and showAdContainer and drawAdOnBitmap later read it back by index only.
 * Lifecycle calls pass through: resume and pause reach the pending requests, onStop drops views
 * and prefetch history, and onDestroy also releases trackers and pending requests.
 */
package com.lanrera.zxbook.reader.ad.interstitial;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.reader.ReaderContainer;
import com.lanrera.zxbook.reader.ReaderController;
import com.lanrera.zxbook.reader.ad.AdStrategyBean;
import com.lanrera.zxbook.reader.ad.AdStrategyManager;
import com.lanrera.zxbook.reader.ad.strategy.AdFrequencyChecker;
import com.lanrera.zxbook.reader.ad.strategy.AdStrategyLogger;
import com.lanrera.zxbook.reader.ad.strategy.ReaderAdListener;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.paint.FooterPainter;
import com.lanrera.zxbook.reader.paint.HeaderPainter;
import com.lanrera.zxbook.reader.paint.ReaderPageView;
import com.lanrera.zxbook.utils.ElapsedTimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理插页广告的预加载
 */
public class InterstitialAdManager implements AdViewLayoutTracker.SizeChangeListener, ReaderAdListener {
    private final ReaderController reader;
    private final AdStrategyManager adStrategyManager;
    private final AdTouchHelper touchHelper;
    private final AdViewCache viewCache;
    private final AdViewLayoutTracker layoutTracker;
    private final AdPrefetcher pageAdPrefetcher;
    private final AdPrefetcher chapterAdPrefetcher;
    private final HeaderPainter tipPainter = new HeaderPainter();
    private final FooterPainter hintPainter = new FooterPainter();
    private Book2 currentBook;
    private AdStrategyBean.Strategy.Stage pageStage;//翻页广告当前策略档位
    private AdStrategyBean.Strategy.Stage chapterStage;//章末广告当前策略档位
    /**
     * Compared with ElapsedTimeUtil's elapsed time in dispatchPrefetch to hold back prefetching
     * for LocalBook.
     */
    private long lastAdTime;
    private int chapterCount;
    private boolean firstOpen;

    public InterstitialAdManager(Activity activity, ReaderController reader, AdStrategyManager adStrategyManager, AdFreeListener adFreeListener) {
        this.layoutTracker = new AdViewLayoutTracker(this);
        this.viewCache = new AdViewCache(layoutTracker, activity);
        this.reader = reader;
        this.touchHelper = new AdTouchHelper(activity, this);
        this.adStrategyManager = adStrategyManager;
        pageAdPrefetcher = new AdPrefetcher(activity, adFreeListener, adStrategyManager, layoutTracker, viewCache, false);
        chapterAdPrefetcher = new AdPrefetcher(activity, adFreeListener, adStrategyManager, layoutTracker, viewCache, true);
    }

    public void setLastAdTime(long lastAdTime) {
        this.lastAdTime = lastAdTime;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public void setFirstOpen(boolean firstOpen) {
        this.firstOpen = firstOpen;
    }

    public void setAdContainer(ViewGroup container) {
        touchHelper.setAdContainer(container);
    }

    public void bindReaderContainer(ReaderContainer container) {
        touchHelper.bindReaderContainer(container);
    }

    public void setCurrentBook(Book2 currentBook) {
        this.currentBook = currentBook;
    }

    @Override
    public void onResume() {
        pageAdPrefetcher.resume();
        chapterAdPrefetcher.resume();
    }

    @Override
    public void onPause() {
        pageAdPrefetcher.pause();
        chapterAdPrefetcher.pause();
    }

    @Override
    public void onDestroy() {
        layoutTracker.untrackAll();
        viewCache.destroy();
        touchHelper.destroy();
        pageAdPrefetcher.reset();
        chapterAdPrefetcher.reset();
    }

    /**
     * Looks up by index only, so prepareAds must already have assigned the view for this page;
     * nothing is promoted here.
     */
    public void drawAdOnBitmap(Bitmap bitmap, ReaderPageView pageView) {
        int adapterPosition = pageView.getCurrentPageIndex();
        View adView = viewCache.getAdView(adapterPosition);
        if (null == adView) {
            AdStrategyLogger.error("drawReaderInterstitialAd: adView == null");
            return;
        }

        // The ad is rendered through its drawing cache; a null cache ends the draw before the
        // header and footer are painted.
        adView.setDrawingCacheEnabled(true);
        adView.buildDrawingCache();
        Bitmap adBitmap = adView.getDrawingCache();
        if (null == adBitmap) {
            AdStrategyLogger.error("drawReaderInterstitialAd: adBitmap == null");
            return;
        }
        int adWidth = adBitmap.getWidth();
        int adHeight = adBitmap.getHeight();
        int pageWidth = bitmap.getWidth();
        int pageHeight = bitmap.getHeight();

        Rect rect = new Rect();
        // Centers the ad on the page. For a 1080x1920 page and a 1000x600 ad the rect is left 40,
        // top 660, right 1040, bottom 1260. Integer division drops half a pixel on odd
        // differences, and an ad larger than the page gets a negative left or top.
        rect.left = (pageWidth - adWidth) / 2;
        rect.right = rect.left + adWidth;
        rect.top = (pageHeight - adHeight) / 2;
        rect.bottom = rect.top + adHeight;
        //画广告bitmap
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(adBitmap, null, rect, null);
        paintAdOnCanvas(pageView, canvas);
    }

    private void paintAdOnCanvas(ReaderPageView pageView, Canvas canvas) {
        ReadPosition startPosition = pageView.getCurrentPosition();
        if (null == startPosition) {
            AdStrategyLogger.error("paint: mStartPosition == null");
            return;
        }

        Book2 book = reader.getBook();
        if (null == book) {
            AdStrategyLogger.error("drawReaderInterstitialAd: ");
            return;
        }
        Chapter chapter = book.findChapter(startPosition.chapterId);

        if (null == chapter) {
            AdStrategyLogger.error("paint: chapter == null");
            return;
        }

        if (startPosition.paragraphIndex == Integer.MAX_VALUE) {
            //章末页，查找最后一页的起始信息
            startPosition = chapter.getPageStartPosition(chapter.getPages().size() - 1);
            if (null == startPosition) {
                AdStrategyLogger.error("paint: pageStartPosition == null");
                return;
            }
        }
        // Here startPosition is the start of a real page (the chapter's last page for a
        // chapter-end position), so isOnFirstPage picks between the book name and the chapter
        // name.
        String chapterTitle = chapter.isOnFirstPage(startPosition) ? book.getName() : chapter.getChapterName();
        tipPainter.draw(canvas, chapterTitle);
        hintPainter.draw(canvas, 0, 0, false, "");
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // Reached when a tracked ad view first gets a real size.
        reader.onScrollingBack();
    }

    @Override
    public void onPageChanged(Book2 book, ReaderPageView readerPageView, int adapterPosition) {
    }

    /**
     * Views and the prefetched-index history are dropped, but pending prefetch requests are left
     * alone, unlike in onDestroy.
     */
    @Override
    public void onStop() {
        viewCache.releaseAllViews();
        pageAdPrefetcher.clear();
        chapterAdPrefetcher.clear();
    }

    /**
     * Acts only when the container exists and is empty, so an ad already shown is not replaced.
     * The view is looked up by index only, and its request is resumed each time it is shown;
     * full-screen ads also call reader.onScrollingBack.
     */
    public void showAdContainer(int pageIndex, boolean isFullScreenAd) {
        ViewGroup readerAdContainer = touchHelper.getAdContainer();
        if (readerAdContainer != null && readerAdContainer.getChildCount() == 0) {
            View adView = viewCache.getAdView(pageIndex);
            if (adView != null) {
                if (adView.getParent() != readerAdContainer) {
                    readerAdContainer.addView(adView);
                }
                Object tag = adView.getTag();
                if (tag instanceof AdRequest) {
                    AdRequest adRequest = (AdRequest) tag;
                    adRequest.onResume();
                    AdStrategyLogger.info("showReaderAdContainer getAdRequest : " + adRequest + " index : " + pageIndex);
                }
                if (isFullScreenAd) {
                    reader.onScrollingBack();
                }
            }
        }
    }

    public void clearAdViews() {
        touchHelper.removeAdViews();
    }

    /**
     * 更新广告view位置
     */
    public void refreshAdBounds() {
        touchHelper.updateAdBounds();
    }

    /**
     * Bounds are refreshed before the test, so a moved or removed ad is measured as it is now.
     */
    public boolean isTouchOnAd(float x, float y) {
        touchHelper.updateAdBounds();
        return touchHelper.isInsideAd((int) x, (int) y);
    }

    /**
     * Both checks always run before the results are combined; the result is true if either kind
     * ends with a view at this page index.
     */
    public boolean prepareAds(Book2 book, ReaderPageView readerPageView, int adapterPosition) {
        setCurrentBook(book);
        boolean pageAdOnBookmark = checkPageInterstitialAd(book, readerPageView, adapterPosition);
        boolean chapterAdOnBookmark = checkChapterEndAd(book, readerPageView, adapterPosition);
        return pageAdOnBookmark || chapterAdOnBookmark;
    }

    private boolean checkPageInterstitialAd(Book2 book, ReaderPageView readerPageView, int adapterPosition) {
        List<PositionCode> codes = new ArrayList<>();
        codes.add(PositionCode.interstitial);
        codes.add(PositionCode.permanent_free_feed_page);
        // Page ads use the interstitial and permanent_free_feed_page codes; a null stage means no
        // page ad applies.
        AdStrategyBean.Strategy.Stage stage = adStrategyManager.getStage(book, codes);
        AdFrequencyChecker checker = new AdFrequencyChecker(book, readerPageView, adapterPosition);
        // Read before any promotion, so a page that already holds a view reports true even when
        // the stage is now null.
        View adView = viewCache.getAdView(checker.getPageIndex());
        if (stage != null) {
            // Stages are compared by identity; a new stage object discards the view waiting in the
            // page slot, which was prefetched under the old stage.
            if (pageStage != stage) {
                pageStage = stage;
                viewCache.releasePageAdView();
            }
            // The prefetch runs before promotion, so a new load may start while the waiting slot
            // view is still to be moved onto this page.
            dispatchPrefetch(book, stage, checker, false);
            // Promotion happens only on a frequency match. With an empty slot the page is marked
            // ad-free and the method returns false.
            if (adView == null && checker.isPageFrequencyMatch(stage.frequencyValue)) {
                adView = viewCache.getAdView(checker.getPageIndex(), false);
            }
        } else {
            viewCache.releasePageAdView();
        }
        return adView != null;
    }

    private void dispatchPrefetch(Book2 book, AdStrategyBean.Strategy.Stage stage, AdFrequencyChecker checker, boolean isChapter) {
        // Prefetch is skipped only when the book is a LocalBook and the elapsed time has not
        // passed lastAdTime. Other books always reach the prefetcher, with the ad-free button off
        // and an empty tip.
        if (ElapsedTimeUtil.getElapsedTime() <= lastAdTime && book instanceof LocalBook) {
            return;
        }
        AdPrefetcher prefetcher = isChapter ? chapterAdPrefetcher : pageAdPrefetcher;
        prefetcher.tryPrefetch(stage, checker, book, false, "");
    }

    public boolean shouldShowAd() {
        // For example, a first open with chapterCount 0 gives false even for a LocalBook, and any
        // book that is not a LocalBook, including a null currentBook, gives false.
        return currentBook instanceof LocalBook && !BuildFlags.adsDisabled && (chapterCount > 0 || !firstOpen);
    }

    private boolean checkChapterEndAd(Book2 book, ReaderPageView readerPageView, int adapterPosition) {
        List<PositionCode> codes = new ArrayList<>();
        codes.add(PositionCode.chapter_end_interstitial);
        codes.add(PositionCode.permanent_free_feed);
        AdStrategyBean.Strategy.Stage stage = adStrategyManager.getStage(book, codes);
        AdFrequencyChecker checker = new AdFrequencyChecker(book, readerPageView, adapterPosition);
        // Both checks share the cache's index map, so a view the page check already put at this
        // index is found here and no chapter-end view is promoted onto the same page.
        View adView = viewCache.getAdView(checker.getPageIndex());
        if (stage != null) {
            if (chapterStage != stage) {
                chapterStage = stage;
                viewCache.releaseChapterAdView();
            }
            dispatchPrefetch(book, stage, checker, true);
            if (adView == null && checker.isChapterFrequencyMatch(stage.frequencyValue)) {
                adView = viewCache.getAdView(checker.getPageIndex(), true);
            }
        } else {
            viewCache.releaseChapterAdView();
        }

        return adView != null;
    }

    public interface AdFreeListener {
        void onAdFree();
    }
}
