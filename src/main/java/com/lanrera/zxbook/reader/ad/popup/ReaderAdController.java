/*
 * Drives pop-up ads in the reader: each page change asks the strategy manager for a stage covering
 * full-screen video and splash pop-ups, then uses an AdFrequencyChecker to decide whether a
 * prepared ad is shown now and whether the next one should be loaded. At most one prepared
 * AdDisplay is held, and showing it clears it, which allows loading again. Two index sets stop the
 * same page or chapter index from being requested or shown twice; both are cleared when the stage
 * changes or disappears, or the reader stops or is destroyed. Lifecycle calls are forwarded to the
 * live AdRequest.
 */
package com.lanrera.zxbook.reader.ad.popup;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.fullscreenvideo.FullScreenVideoAdConfig;
import com.lanrera.android.ad.base.fullscreenvideo.ZXFullScreenVideoAdListener;
import com.lanrera.android.ad.base.stats.EventBean;
import com.lanrera.zxbook.base.config.AdConfig;
import com.lanrera.zxbook.reader.ad.AdStrategyBean;
import com.lanrera.zxbook.reader.ad.AdStrategyManager;
import com.lanrera.zxbook.reader.ad.strategy.AdFrequencyChecker;
import com.lanrera.zxbook.reader.ad.strategy.AdStrategyLogger;
import com.lanrera.zxbook.reader.ad.strategy.ReaderAdListener;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.paint.ReaderPageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 阅读器广告逻辑：
 * <p>
 * 1.进度每改变一次，判断是否请求一次广告；
 * 2.请求广告同时，判断是否展示广告；
 * 3.退出时，停止请求并清除所有数据。
 */
public class ReaderAdController implements ReaderAdListener {
    private final AdStrategyManager strategyManager;

    /**
     * Indexes (page or chapter, per the stage's unit) at which a load was already started; added
     * before the request, so a failed request is not retried at the same index.
     */
    private Set<Integer> requestedIndexes = new HashSet<>();
    /**
     * Indexes at which an ad was shown; showAd skips an index already here.
     */
    private Set<Integer> consumedIndexes = new HashSet<>();

    private FragmentActivity activity;
    private Book2 readerModel;
    /**
     * True while a request is in flight; loadFullScreenAd refuses new loads until a callback or
     * the splash path clears it.
     */
    private boolean loading = false;

    private AdRequest adRequest;
    /**
     * The single prepared ad: non-null blocks loading and enables showing.
     */
    private AdDisplay display;
    /**
     * Last stage returned by the strategy manager, compared by reference, so a different Stage
     * object counts as a new strategy even if its values match.
     */
    private AdStrategyBean.Strategy.Stage currentStage;

    public ReaderAdController(FragmentActivity activity, AdStrategyManager strategyManager) {
        this.activity = activity;
        this.strategyManager = strategyManager;
    }

    @Override
    public void onPageChanged(Book2 book, ReaderPageView pagePainter, int prefetchDistance) {
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            //横屏暂时不处理
            return;
        }
        readerModel = book;
        // A fresh checker per call, so its answers reflect the page position at this moment.
        AdFrequencyChecker checker = new AdFrequencyChecker(book, pagePainter, prefetchDistance);

        List<PositionCode> positionCodes = new ArrayList<>();
        positionCodes.add(PositionCode.fullscreen_video);
        positionCodes.add(PositionCode.reader_pop_splash);
        AdStrategyBean.Strategy.Stage stage = strategyManager.getStage(book, positionCodes);

        if (stage != null) {
            if (currentStage != stage) {
                currentStage = stage;
                //不同的策略，清除已命中的索引
                reset();
            }
            // Showing first lets a page that consumes the prepared ad also start the next load in
            // the same call, since tryLoadAd only acts once display is null. Example with
            // frequencyValue 4 and prefetch interval 2: at page 3, 3+2=5 is a multiple of 5 so a
            // load starts; at page 5 the ad is shown and cleared; 5+2=7 does not match, so nothing
            // loads until page 8.
            tryShowAd(stage, checker);
            tryLoadAd(stage, checker);
        } else {
            //清除已命中的索引
            reset();
        }
    }

    @Override
    public void onResume() {
        if (adRequest != null) {
            adRequest.onResume();
        }
    }

    @Override
    public void onPause() {
        if (adRequest != null) {
            adRequest.onPause();
        }
    }

    @Override
    public void onDestroy() {
        reset();
        releaseRequest();
    }

    @Override
    public void onStop() {
        //清除已准备好的数据以及请求
        reset();
        releaseRequest();
    }

    /**
     * Only a prepared ad can be shown; the index used is the current page index or the current
     * chapter's index depending on the stage's unit, and any other unit never shows.
     */
    private void tryShowAd(AdStrategyBean.Strategy.Stage stage, AdFrequencyChecker checker) {
        boolean isShow = false;
        int index = 0;
        if (display != null) {
            int frequencyValue = stage.frequencyValue;
            switch (stage.frequencyUnit) {
                case page:
                    //按页加载
                    index = checker.getPageIndex();
                    isShow = checkPageFrequency(checker, frequencyValue);
                    break;
                case chapter:
                    //按章节加载
                    index = checker.getChapterStartPage();
                    isShow = checkChapterFrequency(checker, frequencyValue);
                    break;
                default:
                    break;
            }
        }
        if (isShow) {
            showAd(index);
        }
    }

    private boolean checkPageFrequency(AdFrequencyChecker checker, int frequencyValue) {
        return checker.isPageFrequencyMatch(frequencyValue);
    }

    private boolean checkChapterFrequency(AdFrequencyChecker checker, int frequencyValue) {
        return checker.isChapterFrequencyMatch(frequencyValue);
    }

    /**
     * Mirrors tryShowAd but runs only when no ad is prepared, and looks ahead by a configured
     * prefetch interval so the ad is ready when the show condition is reached.
     */
    private void tryLoadAd(AdStrategyBean.Strategy.Stage stage, AdFrequencyChecker checker) {
        int index = 0;
        boolean isLoad = false;
        if (display == null) {
            int frequencyValue = stage.frequencyValue;
            int prefetchInterval = getPrefetchInterval(stage.positionCode);

            switch (stage.frequencyUnit) {
                case page:
                    //按页加载
                    index = checker.getPageIndex();
                    isLoad = checkPagePrefetch(checker, frequencyValue, prefetchInterval);
                    break;
                case chapter:
                    //按章节加载
                    index = checker.getChapterStartPage();
                    isLoad = checkChapterPrefetch(checker, frequencyValue, prefetchInterval);
                    break;
                default:
                    break;
            }
        }

        if (isLoad) {
            loadFullScreenAd(stage, index);
        }
    }

    /**
     * Splash pop-ups and full-screen video each have their own configured look-ahead.
     */
    private int getPrefetchInterval(PositionCode code) {
        if (code == PositionCode.reader_pop_splash) {
            return AdConfig.READER_WINDOW_SPLASH_AD_PREFETCH_INTERVAL.getIntValue();
        } else {
            return AdConfig.READER_WINDOW_AD_PREFETCH_INTERVAL.getIntValue();
        }
    }

    private boolean checkPagePrefetch(AdFrequencyChecker checker, int frequencyValue, int offset) {
        return checker.isPagePrefetchMatch(frequencyValue, offset);
    }

    private boolean checkChapterPrefetch(AdFrequencyChecker checker, int frequencyValue, int offset) {
        return checker.isChapterPrefetchMatch(frequencyValue, offset);
    }

    private boolean isRequested(int index) {
        return requestedIndexes.contains(index);
    }

    private boolean isNotConsumed(int index) {
        return !consumedIndexes.contains(index);
    }

    /**
     * Three guards: an ad is already prepared, a request is in flight, or this index was already
     * tried.
     */
    private void loadFullScreenAd(AdStrategyBean.Strategy.Stage stage, int index) {
        if (display != null) {
            AdStrategyLogger.info("loadFullScreenAd while fullScreenVideoAd not null, skip load");
            return;
        }

        if (loading) {
            //正在广告请求中
            AdStrategyLogger.info("loadFullScreenAd while loading ad, skip load");
            return;
        }
        if (isRequested(index)) {
            AdStrategyLogger.info("loadFullScreenAd while index had load, index = " + index);
            return;
        }
        //避免重复请求
        requestedIndexes.add(index);
        // Frees any previous request before its field is replaced.
        releaseRequest();

        // Full-screen video loads asynchronously: display is set in onVideoLoad and loading is
        // cleared by the success or error callback. The splash path prepares its display
        // synchronously.
        switch (stage.positionCode) {
            case fullscreen_video:
                loading = true;
                AdStrategyLogger.info("load fullscreen ad, index = " + index);
                adRequest = createFullScreenRequest(stage);
                break;
            case reader_pop_splash:
                AdStrategyLogger.info("load splash ad, index = " + index);
                loading = true;
                loadSplashAd(stage);
                break;
            default:
                break;
        }
    }

    private AdRequest createFullScreenRequest(AdStrategyBean.Strategy.Stage stage) {
        FullScreenVideoAdConfig config = new FullScreenVideoAdConfig();
        config.setPositionCode(stage.positionCode);
        // The stage's exposure count is reported only when stage.index is set, otherwise -1.
        config.setEventBean(new EventBean.Builder()
                .pageName("reader")
                .adStrategyId(stage.strategyId)
                .adStage(stage.stageIndex)
                .adStageHasExposed(stage.index ? stage.hasExposed : -1)
                .adStageTotalExposed(stage.totalExposed)
                .build());
        config.setActivity(activity);
        config.setHorizontal(ReadingConfig.getInstance().isReaderLandscape());
        config.setListener(new ZXFullScreenVideoAdListener() {

            @Override
            public void onVideoLoad(ZXFullScreenVideoAd videoAd) {
                // Becoming the prepared display makes the next matching page show it.
                FullScreenVideoDisplay fullScreenVideoDisplay = new FullScreenVideoDisplay(videoAd);
                display = fullScreenVideoDisplay;
            }

            @Override
            public void onAdRequestSuccess(AdRequest request) {
                loading = false;
            }

            @Override
            public void onAdRequestError(int errorCode, String message, AdRequest request) {
                loading = false;
            }

            @Override
            public void onVideoAdCached(ZXFullScreenVideoAd ad) {
            }

            @Override
            public void onAdRequest() {
            }

            @Override
            public void onAdExposed() {
                // Exposures count toward the strategy only for stages with index set; readerModel
                // is read at exposure time, so it is the book from the latest page change.
                if (stage.index) {
                    strategyManager.recordExposure(readerModel);
                }
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdStats(String type, Map<String, String> data) {
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onVideoAdClose() {
            }

            @Override
            public void onVideoSkipped() {
            }
        });
        return AdLoader.load(config);
    }

    private void loadSplashAd(AdStrategyBean.Strategy.Stage stage) {
        // The dialog is built now but displayed later through showAd; prefetching its container is
        // optional per configuration.
        SplashAdDisplay splashAdDisplay = new SplashAdDisplay(readerModel, stage, strategyManager);
        if (AdConfig.READER_WINDOW_SPLASH_AD_PREFETCH_ENABLE.getIntValue() > 0) {
            //预加载广告配置成功时，提前加载一次
            splashAdDisplay.prefetch((Activity) activity);
        } else {
            AdStrategyLogger.info("splash ad prefetch disable, skip");
        }
        // Set immediately, so the splash ad counts as prepared whether or not prefetch ran;
        // loading is reset at once because nothing asynchronous is awaited here.
        display = splashAdDisplay;
        loading = false;
    }

    /**
     * A prepared ad is shown at most once per index: the index is marked consumed before showing,
     * and display is cleared so the next ad must be loaded again.
     */
    private void showAd(int index) {
        if (display == null || !isNotConsumed(index)) {
            return;
        }
        consumedIndexes.add(index);
        display.show(activity);
        display = null;
    }

    //清除已命中的索引和准备好的数据
    private void reset() {
        if (display != null) {
            display.dismiss();
            display = null;
        }
        requestedIndexes.clear();
        consumedIndexes.clear();
    }

    //仅释放Request对象
    private void releaseRequest() {
        if (adRequest != null) {
            adRequest.release();
            adRequest = null;
        }
    }
}
