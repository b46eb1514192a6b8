/*
 * Drives the reader's bottom banner ad. Once a chapter is set, RefreshHandler posts a message that
 * asks the strategy manager for a stage and loads one ad into the container, then reposts itself
 * at the stage's frequency. Loader callbacks feed back into the flow. Views slide into the
 * container, exposures are recorded against the chapter, failures schedule limited retries, and a
 * dislike clears the banner and stops refreshing until resumeAfterDismiss. The container must be
 * set before any load or theme call, and reset must run before a new chapter is accepted.
 */
package com.lanrera.zxbook.reader.ad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.banner.BannerAdConfig;
import com.lanrera.android.ad.base.banner.ZXBannerAdListener;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.stats.EventBean;
import com.lanrera.android.utils.ScreenUtils;
import com.lanrera.zxbook.ad.AdRequestManager;
import com.lanrera.zxbook.base.config.AdConfig;
import com.lanrera.zxbook.reader.ReaderController;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.NightTheme;
import com.lanrera.zxbook.reader.config.theme.NightTheme2;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.text.BaseOnlineBook;
import com.lanrera.zxbook.utils.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReaderBottomBannerAd {
    private Activity activity;
    private ReaderController readerView;
    private Book2 chapter;
    private ViewGroup container;
    private ReaderAdHelper bannerCallback;
    private AdRequestManager adRequestTracker = new AdRequestManager();
    private AnimatorSet animatorSet = new AnimatorSet();
    private RefreshHandler refreshHandler;
    private boolean dismissed;
    private boolean chapterSet;
    private AdStrategyManager exposureCallback;
    private AdStrategyBean.Strategy.Stage currentStage;

    /**
     * The handler holds only a weak reference to this object, so queued messages do not keep the
     * banner alive.
     */
    ReaderBottomBannerAd(AdStrategyManager exposureCallback, Activity activity, ReaderController readerController, ReaderAdHelper bannerAdIntermediate) {
        this.exposureCallback = exposureCallback;
        this.activity = activity;
        this.readerView = readerController;
        this.bannerCallback = bannerAdIntermediate;
        this.refreshHandler = new RefreshHandler(this);
    }

    //开始加载广告
    private void loadBannerAd() {
        // Both position codes go to the strategy manager, which picks the stage. If it returns
        // none, the banner is cleared, but a message-2 refresh still reposts itself with the
        // previous delay.
        List<PositionCode> positionCodeList = new ArrayList<>();
        positionCodeList.add(PositionCode.reader_bottom_banner_local);
        positionCodeList.add(PositionCode.reader_bottom_banner);
        AdStrategyBean.Strategy.Stage stage = exposureCallback.getStage(chapter, positionCodeList);
        if (stage != null) {
            currentStage = stage;
            // frequencyValue is multiplied by 1000 and used as a millisecond delay, so a value of
            // 30 gives 30000 ms until the next refresh.
            refreshHandler.setRefreshDelay(stage.frequencyValue * 1000);
            showStage(stage);
        } else {
            postClearBanner();
        }
    }

    public void setChapter(Book2 chapter) {
        // Only the first non-null chapter is kept until reset clears chapterSet. It also triggers
        // an immediate load, because startRefreshing sends message 2 without delay.
        if (chapter == null) {
            return;
        }
        if (chapterSet) {
            return;
        }
        chapterSet = true;
        this.chapter = chapter;
        refreshHandler.startRefreshing();
    }


    public void onPause() {
        adRequestTracker.onPause();
    }

    public void onResume() {
        adRequestTracker.onResume();
    }

    void applyTheme() {
        // The container is dereferenced without a check, so setContainer must have been called
        // first.
        container.setBackgroundColor(ReadingConfig.getInstance().getTheme().getBottomAdBackgroundColor());
        ReaderTheme currentTheme = ReadingConfig.getInstance().getTheme();
        adRequestTracker.setTheme(currentTheme instanceof NightTheme2 || currentTheme instanceof NightTheme);
    }

    void setContainer(ViewGroup container) {
        this.container = container;
    }

    void refresh() {
        refreshIfVisible();
    }

    void refreshIfVisible() {
        // This path can only clear the banner; loading always comes from the handler's messages.
        if (!isBannerAllowed(chapter)) {
            postClearBanner();
        }
    }

    private boolean isBannerAllowed(Book2 chapter) {
        // The banner is refused for a null chapter, while the free-feed state is active, in
        // landscape reading, or on page index 0 of an online book.
        if (chapter == null) {
            return false;
        }
        if (bannerCallback.isFreeFeedActive(chapter)) {
            return false;
        }
        boolean inVideoReadMode = chapter instanceof BaseOnlineBook && chapter.getPageIndex() == 0;
        return !ReadingConfig.getInstance().isReaderLandscape() && !inVideoReadMode;
    }

    private void showStage(AdStrategyBean.Strategy.Stage stage) {
        // The check is repeated here because chapter and reading state may have changed between
        // scheduling and loading.
        if (!isBannerAllowed(chapter)) {
            return;
        }
        PositionCode positionCode = stage.positionCode;
        if (positionCode == null) {
            return;
        }
        BannerAdConfig bannerAdConfig = new BannerAdConfig();
        bannerAdConfig.setActivity(activity);
        bannerAdConfig.setPositionCode(positionCode);
        // adStageHasExposed is reported as -1 whenever the stage's index flag is false.
        bannerAdConfig.setEventBean(new EventBean.Builder().pageName("reader")
                .adStage(stage.stageIndex)
                .adStageHasExposed(stage.index ? stage.hasExposed : -1)
                .adStageTotalExposed(stage.totalExposed)
                .adStrategyId(stage.strategyId)
                .build());
        bannerAdConfig.setHorizontal(false);
        bannerAdConfig.setMaxRetryTimes(1);
        ReaderTheme currentTheme = ReadingConfig.getInstance().getTheme();
        bannerAdConfig.setTheme(currentTheme instanceof NightTheme2 || currentTheme instanceof NightTheme);
        // The loader's interval is pushed to Integer.MAX_VALUE; refresh timing comes from
        // RefreshHandler's delayed messages.
        bannerAdConfig.setInterval(Integer.MAX_VALUE);
        bannerAdConfig.setAdCount(1);
        bannerAdConfig.setAdContainer(container);
        // The size is read from the container at request time, so it is 0 if clearBanner has just
        // collapsed the height.
        bannerAdConfig.setAdViewWidth(container.getWidth());
        bannerAdConfig.setAdViewHeight(container.getHeight());
        bannerAdConfig.setListener(new ZXBannerAdListener() {
            @Override
            public void onAdRequest() {

            }

            @Override
            public void onAdStats(String action, Map<String, String> args) {

            }

            @Override
            public void onDislikeConfirmClick() {
                postClearBanner();
                //广告不合意后，取消自动刷新
                dismissed = true;
                refreshHandler.stopRefreshing();
            }

            @Override
            public void onAdViewCreated(List<View> adViewList, AdRequest request) {
                if (adViewList == null || adViewList.isEmpty()) {
                    return;
                }
                // Only the first created view is shown, even though more than one may be
                // delivered.
                swapBannerView(container, adViewList.get(0));
            }

            @Override
            public void onAdRequestSuccess(AdRequest request) {
                // The tracker moves the request from pending to active, so pause, resume and
                // releaseAll reach it.
                adRequestTracker.activateRequest(request);
            }

            @Override
            public void onAdRequestError(int errorCode, String errorMsg, AdRequest request) {
                // The tracker drops the request, and the handler counts the failure toward its
                // retry limit.
                adRequestTracker.onRequestClosed(request);
                refreshHandler.onRequestFailed();
            }

            @Override
            public void onAdExposed() {
                if (container == null || readerView == null) {
                    return;
                }
                // These reader calls run on every exposure, but the exposure is recorded against
                // the chapter only when the stage's index flag is set.
                readerView.setDirection(true);
                readerView.onScrollingBack();
                if (currentStage != null && currentStage.index) {
                    exposureCallback.recordExposure(chapter);
                }
            }

            @Override
            public void onAdClicked() {

            }
        });
        // The returned request is stored as pending until the success or error callback settles
        // it.
        adRequestTracker.setPendingRequest(AdLoader.load(bannerAdConfig));
    }

    private void swapBannerView(ViewGroup container, View adView) {
        List<Animator> animList = new ArrayList<>();
        if (container.getChildCount() > 0) {
            final View oldView = container.getChildAt(0);
            // The old view would slide up by the container height, for example from 0 to -150 px
            // for a 150 px container.
            ObjectAnimator translateTopShowOut = ObjectAnimator.ofFloat(oldView, "translationY", 0, -container.getHeight());
            animList.add(translateTopShowOut);
            translateTopShowOut.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    container.removeView(oldView);
                }
            });
        }
        // The new view starts one container height below, for example at 150 px, and slides to 0
        // over the 300 ms set below. The start value uses the height read before the layout height
        // is changed to 54 dp.
        ObjectAnimator translateBottomShow = ObjectAnimator.ofFloat(adView, "translationY", container.getHeight(), 0);
        adView.setTranslationY(container.getHeight());
        container.setBackgroundColor(ReadingConfig.getInstance().getTheme().getBottomAdBackgroundColor());
        container.removeAllViews();
        container.addView(adView);
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.height = ScreenUtils.dp2px(activity, 54);
        container.setLayoutParams(layoutParams);
        animList.add(translateBottomShow);
        // The previous set is cancelled before replacement, so a quick second swap cannot leave
        // two animations moving the same views.
        animatorSet.cancel();
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animList);
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    private void postClearBanner() {
        // Posting to the UI thread lets loadBannerAd and loader callbacks clear the view whatever
        // thread they run on.
        ThreadUtils.runOnUiThread(this::clearBanner);
    }

    private void clearBanner() {
        if (container != null) {
            container.removeAllViews();
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            // Height 0 collapses the slot. swapBannerView restores it to 54 dp when the next ad
            // arrives.
            layoutParams.height = 0;
            container.setLayoutParams(layoutParams);
        }
        adRequestTracker.releaseAll();
        animatorSet.cancel();
    }

    void reset() {
        // Clearing chapterSet lets setChapter accept a chapter again. Queued messages are removed,
        // but views already in the container are left in place.
        chapterSet = false;
        dismissed = false;
        refreshHandler.stopRefreshing();
        animatorSet.cancel();
        adRequestTracker.releaseAll();
    }

    //广告不满意导致广告消失后，在此恢复自动刷新
    void resumeAfterDismiss(long readingTime) {
        // Refreshing restarts only if a dislike stopped it, and the restart loads immediately
        // through message 2.
        if (dismissed) {
            dismissed = false;
            refreshHandler.startRefreshing();
        }
    }

    /**
     * Message 1 is a one-off retry that loads without rescheduling. Message 2 loads and then
     * queues the next message 2 after refreshDelay.
     */
    private static class RefreshHandler extends Handler {
        private WeakReference<ReaderBottomBannerAd> ownerRef;
        //retry
        private int retryDelay;
        /**
         * This 30-second default applies until the first stage supplies its own frequency.
         */
        private int refreshDelay = 30000;
        //重试次数控制
        private int failureCount = 0;

        RefreshHandler(ReaderBottomBannerAd owner) {
            ownerRef = new WeakReference<>(owner);
            retryDelay = AdConfig.AD_READER_BOTTOM_BANNER_RETRY_INTERVAL.getIntValue();
        }

        @Override
        public void handleMessage(Message msg) {
            final ReaderBottomBannerAd owner = ownerRef.get();
            // The owner has been collected, so the message is dropped and nothing is rescheduled.
            if (owner == null) {
                return;
            }
            switch (msg.what) {
                case 1: {
                    owner.loadBannerAd();
                    break;
                }
                case 2: {
                    owner.loadBannerAd();
                    scheduleRefresh();
                    break;
                }
            }
        }

        void onRequestFailed() {
            // failureCount counts failures since the last scheduled refresh. Failures 1 and 2 post
            // a retry after retryDelay, and the third and later ones post nothing. The queued
            // message 2 refresh is not removed, so it still fires.
            failureCount++;
            if (failureCount >= 3) {
                return;
            }
            sendEmptyMessageDelayed(1, retryDelay);
        }


        void startRefreshing() {
            // Removing everything first ensures only one refresh chain exists, even if this is
            // called while messages are queued.
            removeCallbacksAndMessages(null);
            sendEmptyMessage(2);
        }

        private void scheduleRefresh() {
            // A successful schedule resets the retry count and removes any pending retries along
            // with the old refresh.
            failureCount = 0;
            removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(2, refreshDelay);
        }

        void setRefreshDelay(int intervalMs) {
            refreshDelay = intervalMs;
        }

        void stopRefreshing() {
            removeCallbacksAndMessages(null);
        }
    }
}
