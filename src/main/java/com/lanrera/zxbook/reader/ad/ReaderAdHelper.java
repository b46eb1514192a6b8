/*
 * Coordinates the reader's ads. It builds a bottom banner, a page ad controller and an
 * interstitial manager that share one AdStrategyManager, then forwards lifecycle, page and chapter
 * events to them. It also runs the chapter-end rewarded-video entrance: it decides for each
 * exposed page whether to draw the entrance and accept taps on it. It tracks an ad-free window for
 * local books as well. Server calls run on RxJava io threads, and their results are applied on the
 * main thread. Most of those subscriptions are kept in one CompositeDisposable that destroy()
 * disposes. Reward-video results arrive through onRewardVideoFinished and are dispatched by their
 * source string.
 */
package com.lanrera.zxbook.reader.ad;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.config.AdRuleConfigManager;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.network.NetworkManager;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.ad.AdHelper;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoActivity;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoAwardInfo;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoFinishListener;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoManager;
import com.lanrera.zxbook.base.config.AdConfig;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.ReaderContainer;
import com.lanrera.zxbook.reader.ReaderController;
import com.lanrera.zxbook.reader.ad.strategy.ReaderAdListener;
import com.lanrera.zxbook.reader.ad.interstitial.InterstitialAdManager;
import com.lanrera.zxbook.reader.ad.popup.ReaderAdController;
import com.lanrera.zxbook.reader.config.Animation;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.model.text.BaseOnlineBook;
import com.lanrera.zxbook.reader.paint.ReaderPageView;
import com.lanrera.zxbook.reader.paint.RewardVideoEntrance;
import com.lanrera.zxbook.user.account.UserInfo;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.utils.ElapsedTimeUtil;
import com.lanrera.zxbook.utils.ResourceUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

public class ReaderAdHelper implements RewardVideoFinishListener, InterstitialAdManager.AdFreeListener {

    /**
     * Chapter index where the entrance was last exposed; 0 means none since the last
     * resetChapterEndState.
     */
    private int exposedChapter;
    /**
     * Chapter index of the first exposed page since reset, set only while it is 0; it anchors the
     * spacing check and is passed to the ad managers.
     */
    private int rewardChapter;
    /**
     * Last page handled by onPageExposed, so the same page is not counted twice in a row.
     */
    private ReaderPageView lastPage;
    /**
     * Draws the chapter-end entrance and hit-tests taps; its height must fit in the page view.
     */
    private RewardVideoEntrance pageRenderer = new RewardVideoEntrance();

    /**
     * Minimum chapter distance between entrance exposures; a value of 1 turns the spacing check
     * off.
     */
    private int chapterInterval;

    private FragmentActivity activity;

    private InterstitialAdManager adManager;
    private ReaderAdListener pageAdManager;
    private ReaderBottomBannerAd feedAdManager;
    private ReaderController readerController;
    private AdStrategyManager strategyManager;
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Daily reward status: takeCount is checked against the RATE cap, and time is when it was last
     * fetched (0 forces a fetch).
     */
    private ReaderVideoRewardReceiveStatus rewardStatus;
    /**
     * Chapter indexes for which a chapter-end video was started; the entrance stays hidden for
     * them, and a failed reward removes the last one.
     */
    private LinkedList<Integer> chapterQueue = new LinkedList<>();
    /**
     * End of the ad-free window, compared against ElapsedTimeUtil.getElapsedTime().
     */
    private long freeFeedEndTime;

    public ReaderAdHelper(FragmentActivity activity, ReaderController readerController) {
        this.activity = activity;
        this.readerController = readerController;
        strategyManager = new AdStrategyManager();
        feedAdManager = new ReaderBottomBannerAd(strategyManager, activity, readerController, this);
        pageAdManager = new ReaderAdController(activity, strategyManager);
        adManager = new InterstitialAdManager(activity, readerController, strategyManager, this);
        // Registers this object for reward-video results; destroy() removes it.
        AdHelper.getInstance().addRewardVideoListener(this);

        // Must be created before refreshRewardStatus() below, which reads its time.
        rewardStatus = new ReaderVideoRewardReceiveStatus();
        pageRenderer.setText(AdConfig.TITLE.getValue());
        chapterInterval = AdConfig.INTERVAL.getIntValue();

        refreshRewardStatus();
        refreshFreeFeedAdTime();

        observeLoginStatus();
    }

    /**
     * Checks the login state once off the main thread and hands the result to the interstitial
     * manager; failures are only logged.
     */
    private void observeLoginStatus() {
        disposables.add(Observable.fromCallable(() -> UserManager.getInstance().isLoggedIn())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        aBoolean -> adManager.setFirstOpen(aBoolean),
                        throwable -> Logger.e("ReaderAdHelper", throwable)
                ));
    }

    /**
     * Fetches the server's ad-free window. It pushes the end time and the remaining chapter count
     * to the interstitial manager, then refreshes a visible banner and resumes the chapter ad.
     */
    private void refreshFreeFeedAdTime() {
        ReaderVideoRewardService service = ApiServiceFactory.getInstance().create(ReaderVideoRewardService.class);
        disposables.add(Observable.fromCallable(service::getFreeFeedAdTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        bean -> {
                            FreeFeedAdGetBean getBean = bean.getValue();
                            freeFeedEndTime = getBean.getEndTime();
                            adManager.setLastAdTime(freeFeedEndTime);
                            adManager.setChapterCount(getBean.remaining);
                            Logger.d("ZxAdLogger", "updateFreeFeedAdInfo freeFeedAdEndTime : " + freeFeedEndTime);
                            feedAdManager.refreshIfVisible();
                            readerController.resumeChapterAd();
                        },
                        throwable -> Logger.e("ReaderAdHelper", throwable)
                ));
    }

    public void attachInfoFlowAd(ViewGroup viewGroup) {
        adManager.setAdContainer(viewGroup);
    }

    public void attachFeedAd(ViewGroup viewGroup) {
        feedAdManager.setContainer(viewGroup);
    }

    public void resumeFeedAd() {
        feedAdManager.applyTheme();
    }

    public void bindContainer(ReaderContainer readerContainer) {
        adManager.bindReaderContainer(readerContainer);
    }

    /**
     * Clears ads and chapter-end counters before refreshing the banner, so a new session starts
     * its spacing from zero.
     */
    public void onReaderStart() {
        clearAds();
        resetChapterEndState();
        feedAdManager.refresh();
    }

    public void clearAds() {
        adManager.onStop();
        pageAdManager.onStop();
    }

    /**
     * 点击免广告入口：未登录时先登录，已登录时播放激励视频
     */
    public void onFreeFeedClicked() {
        // A logged-out user is sent to login first; the video starts only on a later click.
        disposables.add(UserManager.getInstance().isLoggedInAsync()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        aBoolean -> {
                            if (!aBoolean) {
                                loginUser();
                            } else {
                                RewardVideoActivity.start(activity, "free_feed", "reader", null);
                            }
                        },
                        throwable -> Logger.e("ReaderAdHelper", throwable)
                ));

        // Sent on every click, whatever the login result.
        StatsUtils.dispatchEvent("click_feed_free_btn", "reader", (Map<String, String>) null);
    }

    private void loginUser() {
        disposables.add(UserManager.getInstance().loginForUserId(activity).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> ToastUtil.showShort(aLong == -1 ? "登录失败" : "登录成功"),
                        throwable -> Logger.e("ReaderAdHelper", throwable)
                ));
    }

    /**
     * 获取信息流广告状态
     */
    public String getInfoFlowAdState2() {
        return AdRuleConfigManager.getInstance().getInfoFlowAdState();
    }

    /**
     * 是否已经拉到可用信息流广告
     */
    public boolean hasAdContent() {
        return adManager.shouldShowAd();
    }

    /**
     * Online books get ads on every page index except 0. Other books get ads unless their ad-free
     * window is running.
     */
    private boolean shouldShowAd(Book2 book) {
        if (book == null) {
            return false;
        }
        if (book instanceof BaseOnlineBook) {
            return book.getPageIndex() != 0;
        } else {
            return !isFreeFeedActive(book);
        }
    }

    /**
     * 本地书是否处于免广告时间内
     */
    public boolean isFreeFeedActive(Book2 book) {
        // Always false for books that are not LocalBook.
        return book instanceof LocalBook && (ElapsedTimeUtil.getElapsedTime() <= freeFeedEndTime);
    }

    /**
     * Page-turn ads are off in up-down scrolling, speech and auto-read modes.
     */
    private boolean isPageTurnAdAllowed() {
        boolean allow = true;
        if (ReadingConfig.getInstance().getAnimation() == Animation.UPDOWN
                || ReadingConfig.getInstance().isSpeechEnabled()
                || ReadingConfig.getInstance().isAutoRead()) {
            return false;
        }
        return allow;
    }

    public void prepareAd(Book2 book, ReaderPageView pageView) {
        if (shouldShowAd(book)) {
            pageAdManager.onPageChanged(book, pageView, rewardChapter);
            adManager.onPageChanged(book, pageView, rewardChapter);
        }
    }

    public void updateFeedAdTime(long adId) {
        feedAdManager.resumeAfterDismiss(adId);
    }

    public boolean canShowAd(Book2 book, ReaderPageView pageView) {
        // The banner's chapter is updated on every call, even when this returns false.
        feedAdManager.setChapter(book);

        if (shouldShowAd(book)) {
            adManager.setCurrentBook(book);
            if (isPageTurnAdAllowed()) {
                return adManager.prepareAds(book, pageView, this.rewardChapter);
            }
        }

        return false;
    }

    /**
     * The interstitial takes priority, and a touch counts if it lands on its ad. Otherwise, any
     * event inside the entrance is consumed (returns true), but only ACTION_UP starts the video.
     */
    public boolean handleAdClick(Book2 book, ReaderPageView pageView, int event, float x, float y) {
        if (book == null) {
            return false;
        }
        if (canShowAd(book, pageView)) {
            return adManager.isTouchOnAd(x, y);
        } else if (shouldShowChapterEndReward(book, pageView)) {
            boolean containsPoint = pageRenderer.containsPoint((int) x, (int) y);
            if (containsPoint && event == MotionEvent.ACTION_UP) {
                Map<String, String> extra = new HashMap<>();
                extra.put("type", String.valueOf(book.getPageIndex()));
                StatsUtils.logAndDispatchEvent("chapter_end_reward_video_entrance_click", "reader", extra);

                ReadPosition position = pageView.getCurrentPosition();
                // -1 when the page has no position.
                int currentChapterId = position != null ? book.indexOfChapter(position.chapterId) : -1;
                requestChapterEndReward(currentChapterId);
            }
            return containsPoint;
        }
        return false;
    }

    public void onResume() {
        feedAdManager.onResume();
        pageAdManager.onResume();
        adManager.onResume();
    }

    public void onPause() {
        feedAdManager.onPause();
        pageAdManager.onPause();
        adManager.onPause();
    }

    /**
     * 在Canvas上绘制广告文本
     *
     * @param bitmap 当前绘制的Bitmap
     */
    public void drawAdOnCanvas(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        pageRenderer.drawEntrance(canvas);
    }

    /**
     * 以bitmap的方式绘制广告
     *
     * @param bitmap 当前绘制的Bitmap
     */
    public void drawAd(Bitmap bitmap, ReaderPageView readerPageView) {
        adManager.drawAdOnBitmap(bitmap, readerPageView);
    }

    public void onPageChanged(int action, boolean isScroll) {
        adManager.showAdContainer(action, isScroll);
    }

    public void onChapterChanged() {
        adManager.clearAdViews();
    }

    public void onPageFinished() {
        // Bounds are refreshed before the views are cleared.
        adManager.refreshAdBounds();
        adManager.clearAdViews();
    }

    /**
     * Required by AdFreeListener; takes no action here.
     */
    @Override
    public void onAdFree() {

    }

    /**
     * Unregisters the reward listener, disposes pending requests and persists the strategy
     * counters through reset().
     */
    public void destroy() {
        AdHelper.getInstance().removeRewardVideoListener(this);
        disposables.dispose();
        strategyManager.reset();

        feedAdManager.reset();
        pageAdManager.onDestroy();
        adManager.onDestroy();
    }

    public void resetChapterEndState() {
        rewardChapter = exposedChapter = 0;
        chapterQueue.clear();
    }

    /**
     * 章尾激励广告Entrance是否展示及点击
     */
    public boolean shouldShowChapterEndReward(Book2 book, ReaderPageView pageView) {
        // The value from getProgress() is used as a user id; -1 skips the per-user checks.
        long userId = readerController.getProgress();
        if (userId != -1) {
            UserInfo userInfo = UserManager.getInstance().getCachedUserInfo(userId);
            if (userInfo.vip) {
                return false;
            }

            // Only users whose userLabel is 1 can see the entrance.
            if (userInfo.userLabel != 1) {
                return false;
            }

            UserManager.getInstance().refreshUserInfo(userId);
            // Hits the network only when rewardStatus.time is 0 or falls on another day of the
            // month.
            refreshRewardStatus();
        }

        if (!ChapterEndRewardVideoConfig.VALID.getBooleanValue()) {
            return false;
        }

        // Daily cap: with RATE 3 and takeCount 3, the entrance is hidden.
        if (rewardStatus.takeCount >= ChapterEndRewardVideoConfig.RATE.getIntValue()) {
            return false;
        }

        AdRuleConfig adConfig = AdRuleConfigManager.getInstance().getAdConfig(PositionCode.chapter_end);
        if (adConfig == null || adConfig.adGroups == null || adConfig.adGroups.isEmpty()) {
            return false;
        }

        if (book == null) {
            return false;
        }

        if (book instanceof LocalBook) {
            return false;
        }

        // Shown only while the page view is scrolling.
        if (!pageView.isScrolling()) {
            return false;
        }

        if (ReadingConfig.getInstance().getAnimation() == Animation.UPDOWN
                || ReadingConfig.getInstance().isSpeechEnabled()
                || ReadingConfig.getInstance().isAutoRead()) {
            return false;
        }

        ReadPosition position = pageView.getCurrentPosition();
        if (position == null) {
            return false;
        }

        int currentChapterId = book.indexOfChapter(position.chapterId);
        // Chapters already queued for a reward this session are skipped.
        if (chapterQueue.contains(currentChapterId)) {
            return false;
        }

        Chapter chapter = book.getChapter(currentChapterId);
        // Never shown on the page that starts a chapter.
        if (chapter != null && chapter.getStartPosition().equals(position)) {
            return false;
        }

        // Spacing example with chapterInterval 3. Once a chapter has been exposed (say 5), chapter
        // 5 shows again, 7 is hidden (distance 2) and 8 shows; it stays hidden everywhere if
        // exposedChapter equals rewardChapter. Before any exposure, rewardChapter (say 4) must be
        // set and differ, and the distance must reach interval-1: 6 shows and 5 is hidden.
        if (chapterInterval != 1) {
            if (exposedChapter != 0) {
                if (exposedChapter == rewardChapter) {
                    return false;
                }

                if (exposedChapter == currentChapterId) {
                    return true;
                }

                if (Math.abs(currentChapterId - exposedChapter) < chapterInterval) {
                    return false;
                }
            } else {
                if (rewardChapter == 0) {
                    return false;
                }

                if (rewardChapter == currentChapterId) {
                    return false;
                }

                if (Math.abs(currentChapterId - rewardChapter) < chapterInterval - 1) {
                    return false;
                }
            }
        }

        // The page must be taller than the entrance drawing.
        return pageView.getViewHeight() > pageRenderer.getHeight();
    }

    public void onPageExposed(Book2 book, ReaderPageView pageView) {
        if (book == null || pageView == null) {
            return;
        }

        adManager.setCurrentBook(book);

        ReadPosition position = pageView.getCurrentPosition();
        if (position == null) {
            return;
        }

        // The first exposed page's chapter becomes the spacing anchor until reset.
        if (rewardChapter == 0) {
            rewardChapter = book.indexOfChapter(position.chapterId);
        }

        // Only a new page outside text selection can record an exposure; exposedChapter then moves
        // to this chapter.
        if (!pageView.equals(lastPage) && !pageView.isSelecting()) {
            lastPage = pageView;

            if (shouldShowChapterEndReward(book, pageView)) {
                Map<String, String> extra = new HashMap<>();
                extra.put("type", String.valueOf(book.getPageIndex()));
                StatsUtils.dispatchEvent("chapter_end_reward_video_entrance_exposed", "reader", extra);
                exposedChapter = book.indexOfChapter(position.chapterId);
            }
        }
    }

    /**
     * Stops with a toast when offline and does nothing during the reward cooldown. A logged-in
     * user gets the video, and the chapter is queued before the result is known. A logged-out user
     * goes through loginOrRun, and content is refreshed when that emits true.
     */
    private void requestChapterEndReward(int chapterIndex) {
        if (!NetworkManager.getInstance().isNetWorkConnected()) {
            ToastUtil.showShort(R.string.zx_please_check_network);
            return;
        }

        if (RewardVideoManager.getInstance().isCoolingDown(true)) {
            return;
        }

        Observable.fromCallable(() -> UserManager.getInstance().isLoggedIn())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((Function<Boolean, ObservableSource<Boolean>>) aBoolean -> {
                    if (aBoolean) {
                        RewardVideoActivity.start(activity, "chapter_end", "reader", null);
                        chapterQueue.addLast(chapterIndex);
                        // Emits false so the refresh step below does nothing after starting the
                        // video.
                        return Observable.just(false);
                    }
                    return UserManager.getInstance().loginOrRun(activity, null);
                })
                .doOnNext(aBoolean -> {
                    if (aBoolean) {
                        readerController.refreshContent();
                    }
                })
                .subscribe();
    }

    @Override
    public void onRewardVideoFinished(RewardVideoAwardInfo awardInfo, boolean finish, boolean error) {
        Logger.d("ReaderAdHelper", "onRewardVideoFinished() called with: awardInfo = [" + awardInfo + "]" +
                ", finish = [" + finish + "], error = [" + error + "]");
        // A null source is ignored; any other source, or a coin video not watched to its end, falls through and is ignored.
        if (awardInfo == null || awardInfo.source == null) {
            return;
        }

        // chapter_end is handled whether or not the video finished; onChapterEndRewardResult rolls
        // back when it did not.
        if (awardInfo.source.equals("chapter_end")) {
            onChapterEndRewardResult(finish);
        } else if (awardInfo.source.equals("reader_credit_earn") && finish) {// the purchase panel's coin video
            // Claims the coins off the main thread. On success it saves the new total, shows the
            // balance and calls onPageChange; otherwise it shows the server message.
            disposables.add(Observable.fromCallable(() -> receiveReward(ReaderVideoRewardService.SOURCE_PURCHASE_ORDER))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(receiveResult -> {
                        if (receiveResult.result) {
                            PurchaseManager.getInstance().saveUserCoins(receiveResult.totalAmount, receiveResult.uid);
                            ToastUtil.showShort(ResourceUtil.getFormattedString(R.string.zx_purchase_confirm_balance, receiveResult.totalAmount));
                            readerController.onPageChange(); // the panel binds the saved coins again
                        } else {
                            ToastUtil.showShort(receiveResult.message);
                        }
                    }, throwable -> Logger.e("ReaderAdHelper", "reward error", throwable)));
        } else if (awardInfo.source.equals("gain_read_time")) {
            logRewardResult(awardInfo);
        } else if (awardInfo.source.equals("free_feed")) {//免广告时间
            addFreeFeedTime(finish);
        }
    }

    /**
     * Only a finished video earns ad-free time.
     */
    private void addFreeFeedTime(boolean finish) {
        if (!finish) {
            return;
        }
        ReaderVideoRewardService service = ApiServiceFactory.getInstance().create(ReaderVideoRewardService.class);
        disposables.add(Observable.fromCallable(service::addFreeFeedAdTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        bean -> {
                            FreeFeedAdAddBean addBean = bean.getValue();
                            if (addBean.result) {
                                // Ads are cleared before the new end time is set, so nothing stays
                                // on screen.
                                onChapterChanged();
                                ToastUtil.showShort(String.format(Locale.CHINA, "已免%d分钟广告", (addBean).min));
                                clearAds();
                                // For min 30, this adds 30 × 60 × 1000 = 1,800,000 ms to the
                                // current elapsed time. The refreshFreeFeedAdTime call below then
                                // replaces this value with the server's.
                                freeFeedEndTime = ElapsedTimeUtil.getElapsedTime() + (addBean.min * 60 * 1000);
                                adManager.setLastAdTime(freeFeedEndTime);
                                readerController.onScrollingBack();
                                refreshFreeFeedAdTime();
                            }
                        },
                        throwable -> Logger.e("ReaderAdHelper", throwable)
                ));
    }

    /**
     * Runs on the calling thread. It stamps the current user id on the result and throws with the
     * server message on failure or an empty value, so the caller's error branch runs.
     */
    private ReaderVideoRewardReceiveResult receiveReward(String source) throws Exception {
        HttpResultBean<ReaderVideoRewardReceiveResult> result = ApiServiceFactory.getInstance()
                .create(ReaderVideoRewardService.class)
                .receive(source);
        if (result.isSuccess() && result.getValue() != null) {
            ReaderVideoRewardReceiveResult receiveResult = result.getValue();
            receiveResult.uid = UserManager.getInstance().getUserId();
            return receiveResult;
        }
        throw new Exception(result.getMessage());
    }

    private void onChapterEndRewardResult(boolean finish) {
        // An unfinished video frees the chapter again, so its entrance can reappear, and the
        // reader scrolls back.
        if (!finish) {
            rollbackChapterEndCount();
            readerController.onScrollingBack();
            return;
        }

        disposables.add(Observable.fromCallable(() -> receiveReward("chapter_end"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(receiveResult -> {
                    if (receiveResult.result) {
                        // The local count rises at once, so the daily cap applies without a
                        // refetch.
                        rewardStatus.takeCount++;
                        readerController.onScrollingBack();
                        ToastUtil.showShort(ResourceUtil.getFormattedString(
                                R.string.zx_reward_success_tips,
                                ChapterEndRewardVideoConfig.CREDITS.getIntValue(),
                                ChapterEndRewardVideoConfig.EXPIRE_DAYS.getIntValue()
                        ));
                        PurchaseManager.getInstance().saveUserCoins(receiveResult.totalAmount, receiveResult.uid);
                        StatsUtils.trackRewardSuccess(receiveResult.uid, ChapterEndRewardVideoConfig.CREDITS.getIntValue(), "chapter_end");
                    } else {
                        ToastUtil.showShort(receiveResult.message);
                        Logger.e("ReaderAdHelper", "reward error: " + receiveResult.message);
                        // Failure paths undo the queue entry added in requestChapterEndReward.
                        rollbackChapterEndCount();
                    }
                }, throwable -> {
                    Logger.e("ReaderAdHelper", "reward error", throwable);
                    rollbackChapterEndCount();
                }));
    }

    private void rollbackChapterEndCount() {
        try {
            // removeLast throws on an empty list; the catch means an extra rollback only logs.
            chapterQueue.removeLast();
        } catch (Exception e) {
            Logger.e("ReaderAdHelper", e);
        }
    }

    private void logRewardResult(RewardVideoAwardInfo rewardVideoAwardInfo) {
        // The reader refreshes content only if the award was received; the result event is sent
        // either way.
        if (rewardVideoAwardInfo.hasReceive) {
            readerController.refreshContent();
        }
        Map<String, String> extra = new HashMap<>();
        extra.put("result", String.valueOf(rewardVideoAwardInfo.hasReceive));
        StatsUtils.dispatchEvent("reader_ad_award_result", "reader", extra);
    }

    private void refreshRewardStatus() {
        if (!isNewDay(rewardStatus.time)) {
            return;
        }

        // Stamping the time before the request keeps repeat calls on the same day from fetching
        // again while this one is pending.
        rewardStatus.time = System.currentTimeMillis();
        disposables.add(Observable.fromCallable(() -> {
            HttpResultBean<ReaderVideoRewardReceiveStatus> result = ApiServiceFactory.getInstance()
                    .create(ReaderVideoRewardService.class)
                    .receiveStatus("chapter_end");
            if (result.isSuccess()) {
                return result.getValue();
            }
            throw new Exception(result.getMessage());
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(receiveStatus -> {
                    Logger.d("ReaderAdHelper", "updateRewardVideoReceiveStatus success: chapterEndRewardVideoReceiveStatus = " + receiveStatus);
                    // Success replaces the whole status object, including takeCount.
                    ReaderAdHelper.this.rewardStatus = receiveStatus;
                    ReaderAdHelper.this.rewardStatus.time = System.currentTimeMillis();
                }, throwable -> {
                    Logger.e("ReaderAdHelper", "updateRewardVideoReceiveStatus error", throwable);
                    // A failure resets time to 0, so the next check tries again.
                    rewardStatus.time = 0L;
                }));
    }

    /**
     * Only DAY_OF_MONTH is compared: a fetch on the 14th and now on the 15th gives true, but the
     * 5th of one month and the 5th of the next gives false.
     */
    private boolean isNewDay(long time) {
        if (time == 0L) {
            return true;
        }

        GregorianCalendar gc = new GregorianCalendar();
        gc.setTimeInMillis(time);
        int day = gc.get(GregorianCalendar.DAY_OF_MONTH);
        gc.setTimeInMillis(System.currentTimeMillis());
        return day != gc.get(GregorianCalendar.DAY_OF_MONTH);
    }

}
