/*
 * Requests one feed ad ahead of time for either in-page or chapter-end slots, chosen once by the
 * isChapter flag, and hands the finished view to the shared AdViewCache. InterstitialAdManager
 * calls tryPrefetch for each page it prepares. The frequency check decides whether this page
 * triggers a load; prefetchAd then builds a FeedAdConfig, starts AdLoader.load and keeps the
 * returned request until the listener either files the view into the cache or drops it on error.
 * The isLoading flag and the set of prefetched indexes allow at most one load in flight and one
 * attempt per index. clear empties both, and reset frees a pending request.
 */
package com.lanrera.zxbook.reader.ad.interstitial;

import android.app.Activity;
import android.view.View;

import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.feed.ZXFeedAdListener;
import com.lanrera.android.ad.base.stats.EventBean;
import com.lanrera.zxbook.base.config.AdConfig;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.ad.AdStrategyBean;
import com.lanrera.zxbook.reader.ad.AdStrategyManager;
import com.lanrera.zxbook.reader.ad.strategy.AdFrequencyChecker;
import com.lanrera.zxbook.reader.ad.strategy.AdStrategyLogger;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.model.Book2;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class AdPrefetcher {
    private final Activity activity;
    private final InterstitialAdManager.AdFreeListener adFreeListener;
    private final AdStrategyManager adStrategy;
    private final AdViewLayoutTracker layoutTracker;
    private final AdViewCache viewCache;
    private final boolean isChapter;
    /**
     * True from the moment a load starts until the listener reports success or error; while it is
     * set, new prefetches are skipped rather than queued.
     */
    private boolean isLoading;
    /**
     * Holds the indexes already used to start a prefetch. An index is added before its load
     * starts, so a failed load for that index is not retried until clear empties the set.
     */
    private Set<Integer> prefetchedPages = new HashSet<>();
    /**
     * Holds the request of the load in progress. In onAdViewCreated ownership moves to the cached
     * view's tag and this field is nulled.
     */
    private AdRequest prefetchRequest;

    AdPrefetcher(Activity activity,
                 InterstitialAdManager.AdFreeListener adFreeListener,
                 AdStrategyManager adStrategy,
                 AdViewLayoutTracker layoutTracker,
                 AdViewCache viewCache,
                 boolean isChapter) {
        this.activity = activity;
        this.adFreeListener = adFreeListener;
        this.adStrategy = adStrategy;
        this.layoutTracker = layoutTracker;
        this.viewCache = viewCache;
        this.isChapter = isChapter;
    }

    /**
     * The index read from checker is the key passed on as chapterId, both for de-duplication and
     * for logging.
     */
    void tryPrefetch(AdStrategyBean.Strategy.Stage stage, AdFrequencyChecker checker, Book2 book, boolean showAdFreeBtn, String adFreeTip) {
        int chapterId = checker.getPageIndex();
        if (isPrefetchMatch(stage, checker)) {
            prefetchAd(chapterId, stage, book, showAdFreeBtn, adFreeTip);
        }
    }

    void resume() {
        if (null != prefetchRequest) {
            prefetchRequest.onResume();
        }
    }

    void pause() {
        if (null != prefetchRequest) {
            prefetchRequest.onPause();
        }
    }

    /**
     * Called when the reader stops. The pending request stays alive; only the history and the
     * loading flag are reset, so indexes can be prefetched again.
     */
    void clear() {
        prefetchedPages.clear();
        isLoading = false;
    }

    /**
     * Frees the pending request unless the cache already holds it, and leaves prefetchedPages
     * untouched.
     */
    void reset() {
        releaseRequest();
        isLoading = false;
    }

    private boolean isPrefetchMatch(AdStrategyBean.Strategy.Stage stage, AdFrequencyChecker checker) {
        int frequencyValue = stage.frequencyValue;
        int prefetchInterval = AdConfig.READER_INTERSTITIAL_AD_PREFETCH_INTERVAL.getIntValue();
        // Chapter and page prefetchers ask the checker different questions, each with the stage
        // frequency and the configured prefetch interval.
        return isChapter ? checker.isChapterPrefetchMatch(frequencyValue, prefetchInterval) : checker.isPagePrefetchMatch(frequencyValue, prefetchInterval);
    }

    private void prefetchAd(int chapterId, AdStrategyBean.Strategy.Stage stage, Book2 book, boolean showAdFreeBtn, String adFreeTip) {
        if (null == stage.positionCode) {
            AdStrategyLogger.error("prefetchAd while positionCode is null");
            return;
        }

        if (prefetchedPages.contains(chapterId)) {
            return;
        }

        // Stats are sent before the isLoading check, so attempts skipped because a load is running
        // are tracked too, with the isLoading argument telling them apart.
        StatsUtils.trackPrefetchAd(chapterId, stage.positionCode, isLoading);
        if (isLoading) {
            AdStrategyLogger.error("prefetchAd while loading ad, skip load");
            return;
        }
        AdStrategyLogger.info("prefetchAd " + getAdKind() + " after pageIndex : " + chapterId + " pageInterval : " + stage.frequencyValue + " stage : " + stage);
        // The index is recorded before the load starts and before the old request is freed.
        prefetchedPages.add(chapterId);
        // Drops a request left over from an earlier prefetch, unless its view is already held by
        // the cache, which then owns its release.
        releaseRequest();

        FeedAdConfig tongyiAdConfig = new FeedAdConfig();
        tongyiAdConfig.setTimeout(5000);

        // When stage.index is false, the event carries -1 in place of the hasExposed count.
        EventBean event = new EventBean.Builder()
                .pageName("reader")
                .adStrategyId(stage.strategyId)
                .adStageHasExposed(stage.index ? stage.hasExposed : -1)
                .adStageTotalExposed(stage.totalExposed)
                .adStage(stage.stageIndex)
                .build();
        tongyiAdConfig.setEventBean(event);

        tongyiAdConfig.setActivity(activity);
        tongyiAdConfig.setAdCount(1);
        tongyiAdConfig.setMaxRetryTimes(1);
        tongyiAdConfig.setShowAdFreeBtn(showAdFreeBtn);
        tongyiAdConfig.setHorizontal(ReadingConfig.getInstance().isReaderLandscape());
        tongyiAdConfig.setAdFreeTip(adFreeTip);
        tongyiAdConfig.setPositionCode(stage.positionCode);
        // Width and height come from the shared layout tracker. Both are 0 until a tracked ad view
        // has been laid out with a height above 10.
        tongyiAdConfig.setAdViewWidth(layoutTracker.getWidth());
        tongyiAdConfig.setAdViewHeight(layoutTracker.getHeight());

        tongyiAdConfig.setListener(new ZXFeedAdListener() {
            @Override
            public void onAdViewCreated(List<View> adViews, AdRequest currentAdRequest) {
                if (adViews != null && !adViews.isEmpty()) {
                    View view = adViews.get(0);
                    AdRequest adRequest;
                    // Prefers the stored request and clears the field, so releaseRequest cannot
                    // free a request that the cached view now owns. If the field is already null,
                    // the request passed to this callback is used instead.
                    if (null != prefetchRequest) {
                        adRequest = prefetchRequest;
                        prefetchRequest = null;
                    } else {
                        AdStrategyLogger.error("onAdViewCreated while prefetchAdRequest is null");
                        adRequest = currentAdRequest;
                    }

                    // Only the first view is used, since the config asks for one ad. It goes into
                    // the cache slot for this prefetcher's kind, which releases any older view
                    // still waiting there.
                    if (isChapter) {
                        viewCache.addPrefetchChapterAdView(view, adRequest);
                    } else {
                        viewCache.addPrefetchPageAdView(view, adRequest);
                    }
                }
            }

            @Override
            public void onAdFreeClicked() {
                adFreeListener.onAdFree();
            }

            @Override
            public void onAdRequestSuccess(AdRequest adRequest) {
                isLoading = false;
            }

            @Override
            public void onAdRequestError(int errorCode, String errorMessage, AdRequest adRequest) {
                // Frees the failed request and clears state so a later page may start a new load;
                // the index stays in prefetchedPages.
                if (null != adRequest) {
                    adRequest.release();
                }
                prefetchRequest = null;
                isLoading = false;
            }

            @Override
            public void onAdExposed() {
                // Exposure is recorded with the strategy manager only for stages whose index flag
                // is set. The ad-free button event fires only when the button was requested.
                markExposed(stage, book);
                if (showAdFreeBtn) {
                    StatsUtils.dispatchEvent("show_feed_free_btn", "reader", (Map) null);
                }
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdRequest() {
            }

            @Override
            public void onAdStats(String s, Map<String, String> map) {
            }
        });

        prefetchRequest = AdLoader.load(tongyiAdConfig);
        isLoading = true;
        AdStrategyLogger.info("prefetchAd " + getAdKind() + " AdRequest pageIndex : " + chapterId + " request : " + prefetchRequest);
    }

    private void releaseRequest() {
        // An identity check against every cached view tag keeps a request whose view is shown or
        // waiting in a slot from being released underneath it.
        if (null != prefetchRequest && !viewCache.hasAdRequest(prefetchRequest)) {
            AdStrategyLogger.error("releaseViewAdRequest adRequest : " + prefetchRequest);
            prefetchRequest.release();
            prefetchRequest = null;
        }
    }

    private void markExposed(AdStrategyBean.Strategy.Stage stage, Book2 book) {
        if (stage.index) {
            adStrategy.recordExposure(book);
        }
    }

    private String getAdKind() {
        return isChapter ? "chapter" : "page";
    }
}
