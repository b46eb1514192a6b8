/*
 * Drives the purchase panel shown over a paid chapter in the reader. bindChapter hides the panel
 * when there is nothing to sell. Otherwise it makes sure the PurchaseCoinRewardHelper is
 * refreshed, on an IO thread behind a loading indicator when needed, and then applyChapter picks
 * the whole-book or per-chapter layout. For per-chapter sales, loadChargeInfo loads the offer data
 * once per load cycle (loadState 0, then 1, then 2) on an IO thread and picks one ExclusiveWelfare
 * through getExclusiveWelfare. It counts daily showings in SharedPrefsUtil and hands the view
 * either the offer or the plain buy panel. reset() clears the loaded data so the next bind fetches
 * again, and release() hides the panel and disposes all pending work.
 */
package com.lanrera.zxbook.reader.purchase;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.stat.utils.NetworkUtils;
import com.lanrera.android.utils.TimeUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoManager;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.ReaderJumpHelper;
import com.lanrera.zxbook.reader.ReaderPresenter;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.model.text.PaidOnlineBook;
import com.lanrera.zxbook.reader.model.text.PricedBook;
import com.lanrera.zxbook.reader.welfare.FreeReadInfoBean;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.award.AdAwardManager;
import com.lanrera.zxbook.user.purchase.CouponsBean;
import com.lanrera.zxbook.user.purchase.ExclusiveWelfare;
import com.lanrera.zxbook.user.purchase.OrderWelfare;
import com.lanrera.zxbook.user.purchase.PurchaseInfo;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.PurchaseText;
import com.lanrera.zxbook.user.recharge.CreditsBean;
import com.lanrera.zxbook.utils.SharedPrefsUtil;
import com.lanrera.zxbook.view.widget.LoadingTransformer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

/**
 * 购买页面辅助类；控制{@link PurchaseView}刷新显示逻辑
 */
public class PurchaseViewHelper {
    private static final String TAG = "PurchaseViewHelper";
    PurchaseView view;
    PaidOnlineBook chapter;
    PricedBook chapterInfo;
    int position;
    ReaderPresenter clickListener;
    /**
     * -1 means no user is known yet; loadChargeInfo then shows default values and stores nothing.
     */
    long userId = -1;
    /**
     * Offer picked for the current user and chapter; written by fetchWelfare on the IO thread and
     * by the loadState 2 path, and read by the view calls.
     */
    ExclusiveWelfare exclusiveWelfare;
    private FreeReadInfoBean freeReadInfo;
    OrderWelfare orderWelfare;

    private PurchaseInfo purchaseInfo;
    /**
     * Cleared by skipWelfare and set again by updateView; the view receives its negation as the
     * "skip the offer" flag.
     */
    private boolean welfareEnabled = true;
    // 0：未加载，1：加载中，2：已加载
    private int loadState = 0;
    /**
     * Holds the refresh and offer-load subscriptions; cancelLoading clears it before each new
     * offer load, and release disposes it for good.
     */
    CompositeDisposable disposables = new CompositeDisposable();
    private PurchaseCoinRewardHelper purchaseModel;
    // 章节是否发生变化，用于决定是否记录福利展示次数
    private boolean chapterChanged = true;

    public PurchaseViewHelper(PurchaseView view, ReaderPresenter presenter) {
        purchaseModel = new PurchaseCoinRewardHelper(presenter);
        this.view = view;
        this.clickListener = presenter;
        // The presenter is also the panel's click listener, so purchase taps go straight to it.
        this.view.setPurchaseClickListener(clickListener);
    }

    /**
     * 绑定要展示的章节；并更新付费相关UI
     */
    public void bindChapter(PaidOnlineBook chapter, PricedBook chapterInfo, int
            position, long uid) {
        // A missing chapter or price info leaves no panel to show, so it is hidden rather than
        // left showing a previous chapter.
        if (chapter == null || chapterInfo == null) {
            hidePurchaseView();
            return;
        }
        if (!chapterInfo.isDiscountApplicable()) {
            hidePurchaseView();
            return;
        }
        // When the coin/reward data is stale or not ready, it is refreshed off the main thread
        // first, and the chapter is applied only once that data is emitted.
        if (purchaseModel.needsRefresh() || !purchaseModel.isReady()) {
            // A failed refresh is swallowed by fallbackOnError, which emits the same helper, so
            // the panel is still applied with whatever data the helper already holds.
            Disposable freshable = Observable.fromCallable(this::refreshPurchase)
                    .onErrorReturn(this::fallbackOnError)
                    .subscribeOn(Schedulers.io())
                    .compose(new LoadingTransformer<>(view, 0L))
                    .doOnNext(d -> loadAfterRefresh(chapter, chapterInfo, position, uid, d))
                    .subscribe();
            disposables.add(freshable);
        } else {
            applyChapter(chapter, chapterInfo, position, uid, purchaseModel);
        }
    }

    private PurchaseCoinRewardHelper refreshPurchase() throws Exception {
        purchaseModel.refresh();
        return purchaseModel;
    }

    private PurchaseCoinRewardHelper fallbackOnError(Throwable e) throws Exception {
        return purchaseModel;
    }

    private void loadAfterRefresh(PaidOnlineBook chapter, PricedBook chapterInfo, int position,
                                  long uid, PurchaseCoinRewardHelper purchaseModel) throws
            Exception {
        // Uses the field rather than the parameter; refreshPurchase and fallbackOnError both emit
        // that same field object, so the two are the same.
        applyChapter(chapter, chapterInfo, position, uid, this.purchaseModel);
    }

    private void applyChapter(PaidOnlineBook chapter, PricedBook chapterInfo, int position,
                              long uid, PurchaseCoinRewardHelper purchaseModel) {
        this.chapter = chapter;
        this.chapterInfo = chapterInfo;
        // A book sold whole shows the book panel directly; a book sold by chapter needs
        // user-specific offer data; any other mode has no panel.
        if (chapter.isByBook()) {
            showView();
            view.showBookContent(chapter, purchaseModel);
        } else if (chapter.isByChapter()) {
            showView();
            loadChargeInfo(chapter, chapterInfo, position, uid, purchaseModel);
        } else {
            hidePurchaseView();
        }
    }

    public AdAwardBean getAdAward() {
        return purchaseModel.getAdAward();
    }

    public void resetAdAward() {
        purchaseModel.resetAdAward();
    }

    /**
     * Fetches the reward offers again (blocking) and returns the ad award now held.
     */
    public AdAwardBean loadAwardInfo() throws Exception {
        purchaseModel.refresh();
        return purchaseModel.getAdAward();
    }

    public boolean isAutoBuyChecked() {
        // The "auto buy" state is whatever the view reports from canPurchaseChapter.
        return view.canPurchaseChapter();
    }

    public void hidePurchaseView() {
        view.hideAllViews();
        hideView();
    }

    private void hideView() {
        // Visibility is toggled on the parent container, so the view must sit inside a ViewGroup
        // when this runs.
        ViewGroup group = (ViewGroup) view.getParent();
        group.setVisibility(View.GONE);
    }

    private void showView() {
        ViewGroup group = (ViewGroup) view.getParent();
        group.setVisibility(View.VISIBLE);
    }

    // 获取看书有礼获取到的标题
    private String getWelfareTitle () {
        String leftTitle;
        // freeReadInfo is only fetched when both jump flags hold in fetchWelfare, so otherwise the
        // configured default text is used.
        if (freeReadInfo != null) {
            leftTitle = freeReadInfo.title;
        } else {
            leftTitle = Config.CLIENT_BILL_WAKE_APP_DIALOG_DEFAULT_DESC.getValue();
        }
        return leftTitle;
    }

    public void refreshView() {
        view.updateLayoutMargins();
        showView();
    }

    public void updateView() {
        // Turning offers back on makes the view show the offer again if one is held.
        welfareEnabled = true;
        view.showChapterOrWelfare(exclusiveWelfare, !welfareEnabled, chapter, chapterInfo, position, userId,
                purchaseModel);
    }

    private void loadChargeInfo(PaidOnlineBook chapter, PricedBook chapterInfo, int position,
                                long uid, PurchaseCoinRewardHelper purchaseModel) {
        // With no user yet, the panel shows default values with no offer, and neither the fields
        // nor loadState change, so a later call with a real uid still loads.
        if (uid == -1) {
            // 未初始化,先显示默认数值
            Logger.i(TAG, "loadUserChargeInfo: default uid!");
            view.showChapterContent(chapter, chapterInfo, position, uid, null, purchaseModel);
            return;
        }
        // Must run before the fields below are overwritten, because it compares the incoming
        // chapter with the previous one; this flag gates the daily show counting.
        this.chapterChanged = mchapterInfoIsEmptyOrSameChapterId(chapterInfo);
        this.chapter = chapter;
        this.chapterInfo = chapterInfo;
        this.position = position;
        this.userId = uid;

        // A load is already running; its result handler reads the fields just updated, so it will
        // draw this newest chapter.
        if (loadState == 1) {
            return;
        }

        // Data is already loaded: the offer is re-picked from the cached orderWelfare without a
        // network call, because the number of chapters left to buy, and so each offer's
        // eligibility, changes per chapter.
        if (loadState == 2) {
            ExclusiveWelfare welfare = null;
            if (orderWelfare != null) {
                exclusiveWelfare = getExclusiveWelfare(orderWelfare, uid);
                welfare = exclusiveWelfare;
                recordWelfareShow(welfare != null ? welfare.type : null);
            }
            view.showChapterOrWelfare(welfare, !welfareEnabled, this.chapter, this.chapterInfo,
                    this.position, this.userId, purchaseModel);
            return;
        }

        // 加载购买信息
        Logger.i(TAG, "loadUserChargeInfo: load welfare!");
        // Marked as loading before the async call so that re-entrant binds take the early return
        // above.
        loadState = 1;
        view.show2();
        // clear() disposes every pending subscription in disposables, including a refresh begun by
        // bindChapter.
        cancelLoading();
        // Any error in fetchWelfare becomes false, so a failed load just shows the plain buy panel
        // with no offer.
        Disposable disposable = Observable.fromCallable(() -> fetchWelfare(uid, chapter))
                .onErrorReturnItem(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleWelfareResult((Boolean) o);
                    }

                    // Runs on the main thread; loadState 2 lets later binds reuse the data. A true
                    // result means fetchWelfare set exclusiveWelfare, so welfare.type is safe to
                    // read.
                    public void handleWelfareResult(Boolean result) throws Exception {
                        loadState = 2;
                        view.hide();
                        ExclusiveWelfare welfare = result ? exclusiveWelfare : null;
                        String type = result ? welfare.type : null;
                        recordWelfareShow(type);
                        view.showChapterOrWelfare(welfare, !welfareEnabled, PurchaseViewHelper.this.chapter,
                                PurchaseViewHelper.this.chapterInfo, PurchaseViewHelper.this.position,
                                userId, purchaseModel);
                        // 左侧区域的提示语
                        if(ReaderJumpHelper.isNeedShowBillJump()) {
                            // With the free-read dialog enabled, the hint carries the free-read
                            // title or the configured default; otherwise the view gets a null
                            // hint.
                            if(ReaderJumpHelper.isNeedShowFreeReadDialog()) {
                                view.showJumpHint(getWelfareTitle());
                            } else {
                                view.showJumpHint(null);
                            }
                        } else {
                            view.hideJumpHint();
                        }
                    }
                }).subscribe();
        disposables.add(disposable);
    }

    /**
     * Static, so it is shared by every helper instance; fetchWelfare overwrites it and
     * getPurchaseText fills in a default title.
     */
    private static PurchaseText purchaseText;

    /**
     * Runs on the IO thread and writes freeReadInfo, orderWelfare, purchaseInfo and
     * exclusiveWelfare, which the main-thread handler then reads.
     */
    private Boolean fetchWelfare(long uid, PaidOnlineBook chapter) throws Exception {
        if(ReaderJumpHelper.isNeedShowBillJump() && ReaderJumpHelper.isNeedShowFreeReadDialog()) {
            freeReadInfo = PurchaseManager.getInstance().getFreeReadInfo();
            Logger.d(TAG, "get has free read from server : " + freeReadInfo);
        }
        purchaseText = PurchaseManager.getInstance().getPurchaseText();
        orderWelfare = PurchaseManager.getInstance().getOrderWelfare();
        // purchaseInfo backs needPurchase and markChapterBought.
        purchaseInfo = PurchaseManager.getPurchaseInfo(uid, chapter.getBookId(), true);
        // Picking the offer also calls getNeedBuyCount, which reads this.chapter and
        // this.chapterInfo, set by loadChargeInfo before this runs.
        ExclusiveWelfare welfare = getExclusiveWelfare(orderWelfare, uid);
        if (welfare == null) {
            return false;
        }

        exclusiveWelfare = welfare;
        return true;
    }

    /**
     * Returning loadState to 0 makes the next per-chapter bind fetch everything again;
     * welfareEnabled and chapterChanged keep their values.
     */
    public void reset() {
        exclusiveWelfare = null;
        loadState = 0;
        freeReadInfo = null;
        orderWelfare = null;
        purchaseInfo = null;
    }

    private int getNeedBuyCount() {
        return clickListener.countPaidChaptersFrom(chapter, chapterInfo);
    }

    /**
     * A free chapter never needs buying. Otherwise the chapter counts as bought only if the loaded
     * purchaseInfo lists its index, so before any load every priced chapter needs purchase.
     */
    public boolean needPurchase(PricedBook chapterInfo) {
        if (chapterInfo.getPrice() == 0) {
            return false;
        }

        return !(purchaseInfo != null && purchaseInfo.hasBuyChapter(chapterInfo.getIndex()));
    }


    private void cancelLoading() {
        disposables.clear();
    }

    public ExclusiveWelfare getExclusiveWelfare() {
        return exclusiveWelfare;
    }

    /** The welfare offer is passed over: the chapter's own buy panel shows in its place (updateView turns it back on). */
    public void skipWelfare() {
        welfareEnabled = false;
        view.showChapterOrWelfare(exclusiveWelfare, !welfareEnabled, chapter, chapterInfo, position, userId, purchaseModel);
    }

    public boolean isViewShowing() {
        return view.isShown();
    }

    /**
     * Only per-chapter sales show a balance that depends on the chapter index.
     */
    public void refreshForIndex(int index) {
        if (chapter != null && chapter.isByChapter()) {
            view.updateChapterBalance(index, exclusiveWelfare, chapterInfo);
        }
    }

    public void notifyViewUpdated() {
        view.applyTheme();
    }

    /**
     * @param uid        用户ID
     */
    private ExclusiveWelfare getExclusiveWelfare(OrderWelfare orderWelfare, long uid) {
        if (orderWelfare == null) {
            Logger.d(TAG, "getExclusiveWelfare: orderWelfare null");
            return null;
        }

        ExclusiveWelfare exclusiveWelfare = null;

        try {
            //是否会员
            boolean isVip = UserManager.getInstance().checkVipStatus(false, userId);
            //是否订阅
            boolean isSubscribe = (2 == orderWelfare.userPurchaseStatus || 3 == orderWelfare.userPurchaseStatus);
            if (!isVip && isSubscribe) {
                List<ExclusiveWelfare> list = orderWelfare.purchaseUserPlanVo.specialPackages;
                if (list != null) {
                    if (list.size() > 0 && shouldShowWelfare(list.get(0))) {
                        exclusiveWelfare = list.get(0);
                    } else if (list.size() > 1 && shouldShowWelfare(list.get(1))) {
                        exclusiveWelfare = list.get(1);
                    }
                }
            }
            // A package is dropped when the user has not yet reached the number of chapters it
            // requires, which lets the coupon fallback run.
            if (exclusiveWelfare != null && !isWelfareAvailable(exclusiveWelfare)) {
                exclusiveWelfare = null;
            }
            if (exclusiveWelfare == null) {
                CreditsBean credits = PurchaseManager.getInstance().getCoins(uid);
                // Example: balance 50 with coupon ranges 0–30 and 31–100 picks the second, since
                // both ends of each range are inclusive.
                CouponsBean coupons = findCoupon(orderWelfare.purchaseUserPlanVo.coupons, credits.totalAmount);
                if (coupons != null) {
                    exclusiveWelfare = new ExclusiveWelfare();
                    exclusiveWelfare.type = "coupon";
                    exclusiveWelfare.couponsBean = coupons;
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "getExclusiveWelfare: fail", e);
        }

        // The coupon built above must pass the same check, so it is dropped when fewer chapters
        // are left to buy than couponsBean.chapters.
        if (!isWelfareAvailable(exclusiveWelfare)) {
            return null;
        }
        return exclusiveWelfare;
    }


    /**
     * 对于每种福利，每天显示次数是设置的，这里再报告一个时间，在展示福利的时候调用，用来计数。
     */
    public void recordWelfareShow(String type) {
        // Only "chapter" and "first_recharge" offers are counted, and only when the chapter
        // changed, so redrawing the same chapter does not use up a showing.
        if (type != null) {
            if (chapterChanged) {
                // 章节发生变化的时候才记录
                if ("chapter".equals(type)
                        || "first_recharge".equals(type)) {
                    int welfareCount;
                    long todayStartTime = TimeUtil.getToday();
                    // The stored value is the start of the day of the first showing that day; a
                    // different day resets the count to 1. Example: two showings earlier today
                    // make this one count 3.
                    long lastShowTime = SharedPrefsUtil.getLong(LAST_SHOW_STR + type);
                    if (lastShowTime != -1) {
                        if (todayStartTime != lastShowTime) {
                            // 首次展示福利的日期不同了，也需要清空
                            SharedPrefsUtil.putInt2(SHOW_COUNT_STR + type, 1);
                            SharedPrefsUtil.putLong2(LAST_SHOW_STR + type, todayStartTime);
                            welfareCount = 1;
                            Logger.d(TAG, "welfareShowCount: 1");
                        } else {
                            welfareCount = SharedPrefsUtil.getInt(SHOW_COUNT_STR + type) + 1;
                            SharedPrefsUtil.putInt2(SHOW_COUNT_STR + type, welfareCount);
                            Logger.d(TAG, "welfareShowCount: " + welfareCount);
                        }
                    } else {
                        // 福利的展示时间不存在，纪录展示次数
                        SharedPrefsUtil.putInt2(SHOW_COUNT_STR + type, 1);
                        SharedPrefsUtil.putLong2(LAST_SHOW_STR + type, todayStartTime);
                        welfareCount = 1;
                        Logger.d(TAG, "welfareShowCount: 1");
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * An offer may show if it has never been shown, was last counted on another day, or today's
     * count is still below showTimes. Example: showTimes 3 and count 3 gives false.
     */
    public boolean shouldShowWelfare(ExclusiveWelfare welfare) {
        if (welfare == null) {
            return false;
        }
        String welfareType = welfare.type;
        int welfareAxis = welfare.showTimes;
        long todayStartTime = TimeUtil.getToday();
        long lastShowTime = SharedPrefsUtil.getLong(LAST_SHOW_STR + welfareType);

        return lastShowTime == -1 || todayStartTime != lastShowTime
                || welfareAxis > SharedPrefsUtil.getInt(SHOW_COUNT_STR + welfareType);
    }


    /**
     * Per-type preference keys: the type string is appended, so each offer type keeps its own
     * count and day.
     */
    private static final String SHOW_COUNT_STR = "today_show_num_";
    private static final String LAST_SHOW_STR = "last_show_time_";

    /**
     * Never returns null, and a missing or empty title is replaced with the default
     * recharge-and-buy string.
     */
    public static PurchaseText getPurchaseText() {
        if (purchaseText == null) {
            purchaseText = new PurchaseText();
            purchaseText.title = AppUtils.getString(R.string.zx_recharge_and_buy);
        } else if (TextUtils.isEmpty(purchaseText.title)) {
            purchaseText.title = AppUtils.getString(R.string.zx_recharge_and_buy);
        }
        return purchaseText;
    }

    /**
     * 检查该福利是否满足展示条件
     */
    private boolean isWelfareAvailable(ExclusiveWelfare welfare) {
        if (welfare == null) {
            return false;
        }
        int type = getWelfareTypeCode(welfare);
        if (!PurchaseChapterWelfareView.isValidType(type)) {
            return false;
        }
        int needBuy = getNeedBuyCount();

        switch (type) {
            case 3:
                return needBuy >= welfare.couponsBean.chapters;
            case 1:
                Logger.d(TAG, "checkWelfare() returned: needBuy: " + needBuy + ", value=" + welfare.value);
                return needBuy >= welfare.value;
            case 2:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the first coupon in list order whose start..end range contains the balance, or null
     * for a null list or no match.
     */
    private CouponsBean findCoupon(List<CouponsBean> coupons, int balance) {
        if (coupons == null) {
            return null;
        }
        for (CouponsBean couponsBean : coupons) {
            if (balance >= couponsBean.start && balance <= couponsBean.end) {
                return couponsBean;
            }
        }

        return null;
    }

    /**
     * Returns -1 for null or any unknown type string; isWelfareAvailable rejects those.
     */
    public static int getWelfareTypeCode(ExclusiveWelfare exclusiveWelfare) {
        if (exclusiveWelfare == null) {
            return -1;
        }

        String type = exclusiveWelfare.getWelfareType();
        if ("first_recharge".equals(type)) {
            return 2;
        }
        if ("chapter".equals(type)) {
            return 1;
        }
        if ("coupon".equals(type)) {
            return 3;
        }
        return -1;
    }

    /**
     * Without a network connection only a toast shows; during the reward-video cooldown the
     * cooldown handling takes over and nothing opens; otherwise the reward video opens and a click
     * event is sent.
     */
    static void onAdAwardClick(Context context) {
        if (!NetworkUtils.isOnline(context)) {
            ToastUtil.showShort(R.string.zx_net_exception_toast);
            return;
        }
        // 如果在冷却状态，处理冷却后的逻辑
        if (RewardVideoManager.getInstance().checkCoolingDown(true, true)) {
            return;
        }
        AdAwardManager.getInstance().openGainRewardVideo(context, "reader");
        StatsUtils.dispatchEvent("reader_ad_award_click", "reader", (Map) null);
    }

    static void reportAdAwardExpose() {
        StatsUtils.dispatchEvent("reader_ad_award_expose", "reader", (Map) null);
    }

    /**
     * The icon is selected in portrait and unselected in landscape.
     */
    static void updateSelectedState(View iconView) {
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            iconView.setSelected(false);
        } else {
            iconView.setSelected(true);
        }
    }

    /**
     * dispose() on a CompositeDisposable is final: subscriptions added afterwards are disposed at
     * once, so this helper should not be bound again.
     */
    public void release() {
        hidePurchaseView();
        if (purchaseModel != null) {
            purchaseModel.release();
        }
        disposables.dispose();
    }

    public AdAwardBean getLastAdAward() {
        return purchaseModel.getLastAdAward();
    }

    /**
     * Updates the cached purchaseInfo so needPurchase returns false for this chapter without a
     * reload; it does nothing before purchaseInfo has been loaded.
     */
    public void markChapterBought(PricedBook chapterInfo) {
        if (purchaseInfo != null) {
            purchaseInfo.markBuyChapter(chapterInfo.getIndex());
        }
    }

    /**
     * Returns true when no chapter was bound before or the chapter ID differs, and false when the
     * same chapter is bound again.
     */
    private boolean mchapterInfoIsEmptyOrSameChapterId(PricedBook chapterInfo) {
        if (this.chapterInfo == null || chapterInfo.getChapterId() != this.chapterInfo.getChapterId()) {
            return true;
        }
        return false;
    }
}
