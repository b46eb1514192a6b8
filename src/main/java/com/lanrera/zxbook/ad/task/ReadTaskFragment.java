/*
 * Shows the first chapter of a book split into text segments with feed ad slots between them,
 * times how long the user stays, and reports whether the reading task was completed when the
 * fragment is destroyed. start packs the arguments into a Bundle, onCreate parses them, and
 * initData checks them and calls loadChapters. loadChapters adds placeholder ad items, builds the
 * chapter items on an io thread and, on the main thread, sets the list, shows a popup ad and
 * starts the stay timer. Scroll state changes go through scrollEmitter, throttled, to
 * StayTimerHandler, which adds seconds to stayedTime. Reaching the bottom with enough stayedTime
 * marks the task finished. The first back press shows an ad dialog, and the activity closes once
 * that dialog ends.
 */
package com.lanrera.zxbook.ad.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.feed.ZXFeedAdListener;
import com.lanrera.android.ad.base.splash.ZXSplashAdListener;
import com.lanrera.android.ad.base.stats.EventBean;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.arch.RecyclerViewFragment;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookContentException;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.book.content.Content;
import com.lanrera.zxbook.hybrid.event.HybridEventDispatcher;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.addialog.AdReaderPopDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Lifecycle order matters: onCreate fills the argument fields and stayTimer, initView installs the
 * scroll listener, and initData starts loading.
 */
public class ReadTaskFragment extends RecyclerViewFragment {

    private AdTaskInfo taskInfo;
    private String bookKey;
    private int adType;
    private AdRuleConfig ruleConfig;
    private AdRuleConfig extRuleConfig;
    /**
     * Character offsets into the chapter text, parsed from taskInfo.adPosition; each one gets one
     * placeholder in items.
     */
    private List<Integer> adPositions = new ArrayList<>();
    /**
     * Ad placeholders only; placeholder i is placed after the i-th text segment built by
     * buildChapterItems.
     */
    private List<BaseItem> items = new ArrayList<>();
    /**
     * Id of the second catalog chapter, opened by the continue-read item.
     */
    private long nextChapterId;
    private StayTimerHandler stayTimer;
    private boolean taskFinished;
    /**
     * Seconds counted by StayTimerHandler in both modes, compared with taskInfo.totalStayTime when
     * the list reaches the bottom.
     */
    private int stayedTime;
    /**
     * Every feed request started by loadAdItem, kept so it can be resumed, paused and released
     * with the fragment.
     */
    private List<AdRequest> adRequests = new ArrayList<>();
    /**
     * Set by Observable.create when initData subscribes; each retry subscribes again and replaces
     * it.
     */
    ObservableEmitter<Boolean> scrollEmitter;
    private AdReaderPopDialog popDialog;
    private AdReaderPopDialog backPressDialog;
    private boolean backPressAdShown;

    /**
     * The rule configs travel as JSON strings and are parsed back in onCreate. The task is stored
     * even when null, and in that case onCreate fails on taskInfo.adPosition, clears the positions
     * and leaves stayTimer null, so initData shows the error state.
     */
    public static void start(Context context, String bookKey, int adType, AdTaskInfo taskInfo, AdRuleConfig ruleConfig, AdRuleConfig extRuleConfig) {
        Intent intent = new Intent(context, TitleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("key", bookKey);
        bundle.putInt("adType", adType);
        bundle.putString("rules", JsonUtil.toJson(ruleConfig));
        bundle.putString("rules_ext", JsonUtil.toJson(extRuleConfig));
        bundle.putString("type", "read_task");
        if (taskInfo != null) {
            bundle.putString("title", taskInfo.title);
        }
        bundle.putBoolean("title_left", true);
        bundle.putSerializable("task", taskInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_read_task_fragment_recycler_view;
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        StatsUtils.trackPageExposedSimple("read_chapter_ad");
        enableRefresh(false);
        // Idle sends true and dragging sends false; the settling state sends nothing, so the timer
        // mode stays as it was.
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ReadTaskFragment.this.scrollEmitter.onNext(true);
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    ReadTaskFragment.this.scrollEmitter.onNext(false);
                }
                //任务完成
                if (!recyclerView.canScrollVertically(1) && !taskFinished) {
                    if (stayedTime >= taskInfo.totalStayTime) {
                        ToastUtil.showShort(ResourceUtil.getString2(R.string.zx_read_ad_task_finished));
                        taskFinished = true;
                    }
                }
            }
        });
        // Retry runs the whole initData again, including a new scroll subscription.
        mStateLayout.setOnRetryClickListener(this::initData);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ad requests follow the fragment's pause and resume so they can handle their own playback
        // or refresh.
        for (AdRequest adRequest : adRequests) {
            adRequest.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (AdRequest adRequest : adRequests) {
            adRequest.onPause();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each item class is bound to its layout and view holder before the adapter creates any
        // holders.
        ItemRegistry.getInstance().register(ChapterContentItem.class, R.layout.zx_chapter_item,
                ChapterContentViewHolder.class);
        ItemRegistry.getInstance().register(ChapterAdItem.class, R.layout.zx_chapter_ad_item,
                ChapterAdViewHolder.class);
        ItemRegistry.getInstance().register(ChapterContinueReadItem.class, R.layout.zx_chapter_continue_item,
                ChapterContinueReadViewHolder.class);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                bookKey = bundle.getString("key");
                // The ad type falls back to 3 when the key is missing.
                adType = bundle.getInt("adType", 3);
                taskInfo = (AdTaskInfo) bundle.getSerializable("task");
                ruleConfig = JsonUtil.fromJson(bundle.getString("rules"),
                        AdRuleConfig.class);
                extRuleConfig = JsonUtil.fromJson(bundle.getString("rules_ext"),
                        AdRuleConfig.class);
                // Positions are a comma-separated list of integer character offsets. A bad entry
                // throws and is caught below, which clears the list so the page shows its error
                // state.
                if (!TextUtils.isEmpty(taskInfo.adPosition)) {
                    String[] adPositionArray = taskInfo.adPosition.split(",");
                    for (String adPos : adPositionArray) {
                        adPositions.add(Integer.valueOf(adPos));
                    }
                }
                // The timer's per-run limit is perStayTime, unlike the completion check, which
                // uses totalStayTime.
                stayTimer = new StayTimerHandler(this, taskInfo.perStayTime);
            } catch (Exception e) {
                Logger.d(TAG, "onCreate init argument exception : " + e.toString());
                adPositions.clear();
            }
        }
    }

    /**
     * Runs on an io thread. It needs at least two catalog chapters, shows the first one and keeps
     * the second one's id. Example: text length 100 with resolved positions [35, 72] gives segment
     * [0,35) with the title, ad 0, segment [35,72), ad 1, then the tail [72,100).
     */
    private List<BaseItem> buildChapterItems(long bookId, List<BaseItem> items) throws BookContentException {
        List<BaseItem> res = new ArrayList<>();
        CatalogBean catalog = BookManager.getInstance().getCatalog(bookId);
        if (catalog != null) {
            ChapterContentItem chapterContentItem = null;
            List<CatalogBean.ChapterBean> chapters = catalog.getChaptersIgnoreVolume();
            // With fewer than two chapters no content item is built, the result is empty, and
            // onChaptersLoaded shows the empty state.
            if (chapters != null && chapters.size() > 1) {
                CatalogBean.ChapterBean curChapter = chapters.get(0);
                // A BookContentException thrown here propagates out of fromCallable and reaches
                // onLoadError.
                Content content = BookManager.getInstance().getBookContent(UserManager.getInstance().getUserId(), bookId, curChapter.id, false);
                chapterContentItem = new ChapterContentItem(curChapter.name,
                    content.getContent());
                //下一章
                nextChapterId = chapters.get(1).id;
            }
            if (chapterContentItem != null && !TextUtils.isEmpty(chapterContentItem.mContentText)) {
                List<Integer> adPositionRes = findAdPositions(chapterContentItem.mContentText, adPositions);
                for (int i = 0; i < adPositionRes.size(); i++) {
                    // An empty segment also drops the ad that follows it, so two ads never sit
                    // next to each other without text between them.
                    boolean noData = false;
                    if (i == 0) {
                        // clampIndex keeps substring in range when an offset is past the end of
                        // the text.
                        int index = clampIndex(chapterContentItem.mContentText, adPositionRes.get(i));
                        String curContent = chapterContentItem.mContentText.substring(0, index);
                        if (TextUtils.isEmpty(curContent)) {
                            noData = true;
                        } else {
                            res.add(new ChapterContentItem(chapterContentItem.mTitle, curContent));
                        }
                    } else {
                        int preIndex = clampIndex(chapterContentItem.mContentText, adPositionRes.get(i - 1));
                        int curIndex = clampIndex(chapterContentItem.mContentText, adPositionRes.get(i));
                        String curContent = chapterContentItem.mContentText.substring(preIndex, curIndex);
                        if (TextUtils.isEmpty(curContent)) {
                            noData = true;
                        } else {
                            res.add(new ChapterContentItem(null, curContent));
                        }
                    }
                    // Ad i is added only if a placeholder exists for that index.
                    if (i < items.size() && !noData) {
                        res.add(items.get(i));
                    }
                }
                // Adds the tail after the last ad; the less-than check keeps substring in range
                // without clamping.
                if (adPositionRes.get(adPositionRes.size() - 1) < chapterContentItem.mContentText.length()) {
                    int preIndex = adPositionRes.get(adPositionRes.size() - 1);
                    String curContent = chapterContentItem.mContentText.substring(preIndex);
                    if (!TextUtils.isEmpty(curContent)) {
                        res.add(new ChapterContentItem(null, curContent));
                    }
                }
            }
        }
        return res;
    }

    /**
     * Moves each offset forward to the next newline at or after it, so ads fall at line ends. If
     * there is no newline, indexOf returns -1 and max keeps the raw offset. Positions not strictly
     * greater than the last kept one are dropped, which keeps the result increasing; for example,
     * offsets [30, 32] with a newline at 35 both map to 35 and only one is kept. The first kept
     * index must also be above 0.
     */
    private List<Integer> findAdPositions(String content, List<Integer> adPositions) {
        List<Integer> res = new ArrayList<>();
        for (int i = 0; i < adPositions.size(); i++) {
            int position = adPositions.get(i);
            int index = content.indexOf("\n", position);
            int lastIndex = 0;
            if (i > 0 && res.size() > 0) {
                lastIndex = res.get(res.size() - 1);
            }
            index = Math.max(index, position);
            if (index > lastIndex) {
                res.add(index);
            }
        }
        return res;
    }

    private int clampIndex(String content, int position) {
        return Math.min(position, content.length());
    }

    /**
     * The result code is 1 for finished and 2 for not finished, as passed by onDestroy.
     */
    private void reportReadEnd(int result) {
        HybridEventDispatcher.getInstance().onEvent(adType, bookKey, result);
    }

    @Override
    public void initData() {
        super.initData();
        // throttleLast emits only the last scroll state in each 1.1 s window, so rapid drag and
        // idle flips restart the timer at most once per window. The subscription is made before
        // the argument check, so the scroll listener has an emitter even in the error state.
        addDisposable(Observable.<Boolean>create(emitter -> ReadTaskFragment.this.scrollEmitter = emitter).throttleLast(1100L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isScroll -> {
                    updateStayTimer(isScroll);
                }));
        // Missing arguments or no ad positions leave nothing to build, so the error state with its
        // retry is shown.
        if (taskInfo == null || ruleConfig == null || adPositions.isEmpty()) {
            mStateLayout.showError();
            return;
        }

        mStateLayout.showLoading();
        loadChapters();
    }

    /**
     * true, from the idle state, counts up to the per-run limit and then stops; false, from
     * dragging, counts every second until the next change.
     */
    private void updateStayTimer(Boolean isScroll) throws Exception {
        if (isScroll) {
            stayTimer.startLimitedTiming();
        } else {
            stayTimer.startUnlimitedTiming();
        }
    }

    /**
     * The popup uses the extended rule config and is skipped when that config is absent.
     */
    private void showReaderTaskAd() {
        if (extRuleConfig == null) {
            return;
        }
        popDialog = new AdReaderPopDialog();
        popDialog.setAdParams(null, null, null, extRuleConfig.positionCode,
                "page_ad_read_task", extRuleConfig);
        // requireNonNull throws if the fragment is no longer attached to an activity.
        popDialog.show(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), "ReaderTaskAdRes");
    }

    private void loadChapters() {
        // The placeholders must exist before loadChapterItems reads items on the io thread.
        addAdPlaceholders();
        // Errors are handled in doOnError. The empty error consumer in subscribe keeps RxJava from
        // raising OnErrorNotImplementedException.
        addDisposable(Observable.fromCallable(() -> loadChapterItems())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(chapterItems -> onChaptersLoaded(chapterItems))
                .doOnError(e -> onLoadError(e))
                .subscribe(chapterItems -> { }, e -> { }));
    }

    private List loadChapterItems() throws Exception {
        return buildChapterItems(taskInfo.bookId, items);
    }

    /**
     * Runs on the main thread, after the io work.
     */
    private void onChaptersLoaded(List chapterItems) throws Exception {
        if (chapterItems.isEmpty()) {
            mStateLayout.showEmpty();
        } else {
            Logger.d(TAG, "set chapterContentItems");
            mStateLayout.showContent();
            // The continue-read item always comes last; clicking it opens nextChapterId.
            chapterItems.add(new ChapterContinueReadItem()); //最后添加继续阅读
            setData(chapterItems);
            bindItemClick();
            showReaderTaskAd(); //加载阅读页弹窗广告
            // Starts in limited mode: the timer counts up to perStayTime seconds unless the scroll
            // state changes first.
            stayTimer.startLimitedTiming(); //开始计时
        }
    }

    private void onLoadError(Throwable e) throws Exception {
        Logger.w(TAG, "initData exception : " + e);
        mStateLayout.showError();
    }

    /**
     * One placeholder per raw offset, even if findAdPositions later merges some offsets, so extra
     * placeholders are never shown.
     */
    private void addAdPlaceholders() {
        for (Integer adPos : adPositions) {
            ChapterAdItem item = new ChapterAdItem();
            // Each placeholder is an empty View that is later swapped for the real ad view in
            // loadAdItem.
            item.mAdView = new View(getContext());
            // MATCH_PARENT width, with zero height, so an unloaded slot takes up no space.
            item.mAdView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0));
            items.add(item);
        }
    }

    private void bindItemClick() {
        // The adapter reports CHAPTER_LOAD_AD with the ad item and its adapter position, and
        // CHAPTER_CONTINUE_READ from the last item.
        getAdapter().setArchClickListener(new ArchClickListener() {
            @Override
            public void onClick(Action action, Object data, int position) {
                if (action == Action.CHAPTER_LOAD_AD) {
                    loadAdItem((ChapterAdItem) data, position);
                } else if (action == Action.CHAPTER_CONTINUE_READ) {
                    ReaderActivity.startAtChapter(getActivity(), taskInfo.bookId, nextChapterId, 17);
                }
            }
        });
    }

    /**
     * Each call starts a new request for one ad with a 5000 ms timeout, and the request is tracked
     * in adRequests.
     */
    private void loadAdItem(ChapterAdItem item, int position) {
        FeedAdConfig feedAdConfig = new FeedAdConfig();
        feedAdConfig.setTimeout(5000);
        feedAdConfig.setEventBean(new EventBean.Builder()
                .pageName("page_ad_read_task")
                .build());
        feedAdConfig.setActivity(getActivity());
        feedAdConfig.setShowAdFreeBtn(false);
        feedAdConfig.setPositionCode(PositionCode.ad_task_read);
        feedAdConfig.setAdCount(1);
        feedAdConfig.setListener(new ZXFeedAdListener() {
            @Override
            public void onAdViewCreated(List<View> viewList, AdRequest adRequest) {
                // With no view, the zero-height placeholder stays in place.
                if (viewList == null || viewList.isEmpty()) {
                    return;
                }
                Logger.d(TAG, "loadAdItem view Create size : " + viewList.size());
                // The item's view is swapped first and then that position is refreshed, so the
                // holder binds the real ad view.
                item.mAdView = viewList.get(0);
                ReadTaskFragment.this.getAdapter().notifyItemChanged(position);
            }

            @Override
            public void onAdRequestSuccess(AdRequest adRequest) {
                // isAdShow records whether the request succeeded, for whatever reads the item.
                item.isAdShow = true;
            }

            @Override
            public void onAdRequestError(int code, String msg, AdRequest adRequest) {
                item.isAdShow = false;
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdExposed() {
            }

            @Override
            public void onAdFreeClicked() {
            }

            @Override
            public void onAdRequest() {
            }

            @Override
            public void onAdStats(String key, Map<String, String> map) {
            }
        });
        feedAdConfig.setAdRuleConfig(ruleConfig);
        AdRequest adRequest = AdLoader.load(feedAdConfig);
        adRequests.add(adRequest);
    }

    /**
     * Releases every ad request and any dialog, then reports exactly one result, 1 or 2, depending
     * on taskFinished.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        for (AdRequest adRequest : adRequests) {
            adRequest.release();
        }
        if (popDialog != null) {
            popDialog.releaseResources();
        }
        if (backPressDialog != null) {
            backPressDialog.releaseResources();
        }
        if (taskFinished) {
            reportReadEnd(1);
        } else {
            reportReadEnd(2);
        }
    }

    /**
     * Drives the stay timer on the main thread through delayed messages. A weak reference lets
     * queued messages outlive the fragment without keeping it alive, and ticks are dropped once it
     * is gone. Its limit is perStayTime.
     */
    static class StayTimerHandler extends Handler {
        private WeakReference<ReadTaskFragment> mFragmentWeakReference;
        private int curStayTime;
        private int totalStayTime;

        StayTimerHandler(ReadTaskFragment fragment, int totalStayTime) {
            mFragmentWeakReference = new WeakReference<>(fragment);
            this.totalStayTime = totalStayTime;
        }

        @Override
        public void handleMessage(Message msg) {
            ReadTaskFragment fragment = mFragmentWeakReference.get();
            if (fragment == null) {
                return;
            }
            super.handleMessage(msg);
            // Message 1 is the limited mode and message 2 is the unlimited mode.
            switch (msg.what) {
                case 1:
                    fragment.addStayedSecond();
                    curStayTime += 1;
                    // Example: with totalStayTime 10, addStayedSecond runs 10 times, about 10 s, and then
                    // the chain stops until the next restart.
                    if (curStayTime < totalStayTime) {
                        sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                // This mode reschedules itself every second until a start method clears it.
                case 2:
                    fragment.addStayedSecond();
                    sendEmptyMessageDelayed(2, 1000);
                    break;
            }
        }

        void startLimitedTiming() {
            // Clearing the pending messages keeps a single chain of ticks. Resetting the count
            // gives each idle period a fresh budget of totalStayTime seconds.
            removeCallbacksAndMessages(null);
            curStayTime = 0;
            sendEmptyMessageDelayed(1, 1000);
        }

        void startUnlimitedTiming() {
            // The limited counter is not reset here, but startLimitedTiming resets it before its
            // next use.
            removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(2, 1000);
        }
    }

    /**
     * Called by the handler on the main thread, so it does not race with the completion check.
     */
    void addStayedSecond() {
        stayedTime += 1;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press while the ad dialog is shown.
        return showBackPressAd();
    }

    private boolean showBackPressAd() {
        //只显示一次
        if (backPressAdShown || extRuleConfig == null || getActivity() == null) {
            return false;
        }
        backPressAdShown = true;
        backPressDialog = new AdReaderPopDialog();
        backPressDialog.setAdParams(null, null, null, extRuleConfig.positionCode,
            "page_ad_read_task", extRuleConfig);
        // The listeners are set before show so no ad event is missed.
        setBackPressListeners();
        backPressDialog.show(getActivity().getSupportFragmentManager(), "ReaderTaskOnBackPressAdRes");
        return true;
    }

    private void setBackPressListeners() {
        // A failure, skip, timeout or dismiss all finish the activity, so the back press still
        // leaves the page once the ad ends.
        backPressDialog.setSplashAdListener(new ZXSplashAdListener() {
            @Override
            public void onAdRequest() {
            }

            @Override
            public void onAdRequestSuccess(AdRequest adRequest) {

            }

            @Override
            public void onAdRequestError(int code, String msg, AdRequest adRequest) {
                Objects.requireNonNull(ReadTaskFragment.this.getActivity()).finish();
            }

            @Override
            public void onAdExposed() {

            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onSelfAdClicked(String clickUrl) {

            }

            @Override
            public void onAdSkip() {
                Objects.requireNonNull(ReadTaskFragment.this.getActivity()).finish();
            }

            @Override
            public void onAdTimeOver() {
                Objects.requireNonNull(ReadTaskFragment.this.getActivity()).finish();
            }

            @Override
            public void onADDismissed() {
                Objects.requireNonNull(ReadTaskFragment.this.getActivity()).finish();
            }

            @Override
            public void onAdStats(String key, Map<String, String> args) {
            }
        });
        // The user's close button dismisses the dialog and then finishes the activity.
        backPressDialog.setUserCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressDialog.dismiss();
                Objects.requireNonNull(ReadTaskFragment.this.getActivity()).finish();
            }
        });
    }
}
