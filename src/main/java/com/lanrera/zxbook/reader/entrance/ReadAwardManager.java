/*
 * Holds the read-award and shop entrance data fetched from the server, keeps today's total read
 * time, and decides what the in-page entrance shows, where it jumps and whether a progress
 * notification is due. Read time is savedReadTime from ReaderStatsManager plus the time since
 * sessionStart, with a reset at the local day boundary. needsRefresh gates fetchAward, which runs
 * only on start() or on day rollover. Drawing and hit-testing go to ReaderEntranceHelper, which is
 * given the award item once the read-time target is reached and the shop item otherwise.
 * Notifications are deduplicated through per-user SharedPrefs keys holding the day and the last
 * notified target.
 */
package com.lanrera.zxbook.reader.entrance;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.BaseReader;
import com.lanrera.zxbook.reader.ReaderController;
import com.lanrera.zxbook.reader.paint.ReaderPageView;
import com.lanrera.zxbook.reader.stats.ReaderStatsManager;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.ElapsedTimeUtil;
import com.lanrera.zxbook.utils.SharedPrefsUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * 读币相关模块
 */
public class ReadAwardManager {

    private static final String TAG = "ReadAwardManager";
    /**
     * Last style passed to setPageStyle; an exposure is reported only when the style changes.
     */
    ReaderPageView pageStyle;
    /**
     * Written on an io thread by handleAwardResponse and read by the drawing, jump and
     * notification methods.
     */
    private ReadAwardBean awardBean;

    private ReaderController callback;

    private CompositeDisposable disposables = new CompositeDisposable();
    private long sessionStart;
    /**
     * Total reading recorded today, loaded from ReaderStatsManager and zeroed on day rollover.
     */
    private long savedReadTime;
    private ReaderEntranceHelper entranceHelper;
    /**
     * Set true by jumps, entrance clicks and day rollover. It is consumed by the next fetchAward, which runs on
     * start() or on day rollover.
     */
    private boolean needsRefresh;
    /**
     * Used only to build the SharedPrefs keys; it is 0 until setUserId is called.
     */
    private long userId;
    private Context context = AppUtils.getContext();

    public ReadAwardManager(BaseReader r) {
        entranceHelper = new ReaderEntranceHelper();
        this.callback = r;
        // True so the first start() performs a fetch.
        needsRefresh = true;
    }

    /**
     * Start update
     */
    public void start() {
        // fetchAward's clear() disposes the load queued here if it has not run yet;
        // handleAwardResponse reloads savedReadTime when an entrance exists and a book is open.
        startReading(ElapsedTimeUtil.getElapsedTime());
        fetchAward();
    }

    public void stop() {
        // Disposal is permanent: work added after stop() is disposed immediately.
        disposables.dispose();
    }

    private void fetchAward() {
        if (!needsRefresh) {
            return;
        }

        disposables.clear();
        // Cleared before the request and not restored on error, so a failed fetch waits for the
        // next trigger.
        needsRefresh = false;

        // The request, handleAwardResponse and the logging all run on an io thread.
        Disposable disposable = Observable
                .fromCallable(() -> requestAwardBean())
                .doOnNext(bean -> handleAwardResponse(bean))
                .subscribeOn(Schedulers.io())
                .subscribe(
                        bean -> logUpdateSuccess(bean),
                        error -> logUpdateError(error)
                );

        disposables.add(disposable);
    }

    private static HttpResultBean requestAwardBean() throws Exception {
        ReadAwardApi api = ApiServiceFactory.getInstance().create(ReadAwardApi.class);
        return api.getReadAwardBean();
    }

    private void handleAwardResponse(HttpResultBean resultBean) throws Exception {
        awardBean = (ReadAwardBean) resultBean.getValue();
        if (awardBean != null) {
            // Parsed before hasAward or any item getter reads the bean.
            awardBean.parseConfig();
        }
        // savedReadTime is reloaded only when an award or shop item exists and a book is open.
        if (hasAward() && callback != null && callback.getBook() != null) {
            savedReadTime = loadReadTime();
        }
    }

    private static void logUpdateSuccess(HttpResultBean r) throws Exception {
        Logger.v(TAG, "updateData: success!");
    }

    private static void logUpdateError(Throwable th) throws Exception {
        Logger.i(TAG, "updateData: ", th);
    }

    /**
     * 获取今日目前为止的阅读时长
     */
    public long getTotalReadTime() {
        long time = 0;
        if (sessionStart != 0) {
            long now = ElapsedTimeUtil.getElapsedTime();
            long today = toDayNumber(now);

            // Rollover: sessionStart moves to today's local midnight, saved time is zeroed and a
            // fetch is forced.
            if (toDayNumber(sessionStart) != today) {
                sessionStart = TimeUnit.DAYS.toMillis(today) - getTimezoneOffset();
                savedReadTime = 0;
                needsRefresh = true;
                fetchAward();
                // Example: 3600000 ms past midnight on the rollover day returns 3600000 with no
                // saved time added.
                time = now - sessionStart;
                Logger.d(TAG, "getTotalReadTime: " + time + ", newDay!");
                return time;
            } else {
                time = now - sessionStart;
            }
        }
        time = savedReadTime + time;
        Logger.d(TAG, "getTotalReadTime: " + time);
        return time;
    }

    /**
     * 获取下次奖励时间，单位：分钟
     */
    public long getNextAwardMinutes() {
        // -1 means no data; isAwardReached and shouldShowNotify treat it as not reached.
        return awardBean == null ? -1 : awardBean.getNextAwardMinutes();
    }

    /**
     * 获取展示的奖励时间，单位：分钟
     */
    public long getShownAwardMinutes() {
        return awardBean == null ? 0 : awardBean.getShownAwardMinutes();
    }

    /**
     * 是否有奖励/商店入口
     */
    public boolean hasAward() {
        return awardBean != null && (awardBean.getAwardItem() != null || awardBean.getShopItem() != null);
    }

    /**
     * 设置当前用户id
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    private long getUserId() {
        return userId;
    }

    /**
     * 跳转至阅读奖励/商店
     */
    public void jumpToAward(Activity activity) {
        if (awardBean == null) {
            return;
        }
        ReadAwardBean.Item currentValidItem = null;
        // Prefers the award item once the target is met and falls back to the shop item otherwise.
        if (isAwardReached()) {
            currentValidItem = awardBean.awardItem;
        }
        if (currentValidItem == null) {
            currentValidItem = awardBean.shopItem;
        }
        if (currentValidItem == null) {
            return;
        }
        // Marks data stale so the next start() fetches again after the user returns.
        needsRefresh = true;
        currentValidItem.jump(activity, "menu");
    }

    /**
     * 点击阅读提醒跳转对应奖励，奖励已达到则跳转，否则无跳转行为
     */
    public void jumpFromNotify(Activity activity) {
        // The event is sent before the null check, so it fires even without award data.
        StatsUtils.dispatchEvent("click_score_entrance_notify", "reader", getStatParams());

        if (awardBean == null) {
            return;
        }
        ReadAwardBean.Item awardItem = null;
        if (isAwardReached()) {
            awardItem = awardBean.awardItem;
        }
        // Unlike jumpToAward there is no shop fallback; a target that is not reached does nothing.
        if (awardItem == null) {
            return;
        }
        needsRefresh = true;
        awardItem.jump(activity, "notify");
    }

    private boolean isAwardReached() {
        long nextAwardMinutes = getNextAwardMinutes();
        boolean awardReserved = false;
        if (nextAwardMinutes != -1) {
            long needTime = TimeUnit.MINUTES.toMillis(nextAwardMinutes);

            // Example: a 30 minute target needs 1800000 ms; 1799999 ms is not reached. This call
            // can also trigger a day rollover.
            if (getTotalReadTime() >= needTime) {
                awardReserved = true;
            }
        }
        return awardReserved;
    }

    /**
     * 获取相关的埋点参数
     *
     * @return 埋点参数
     */
    public HashMap<String, String> getStatParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("has_award", String.valueOf(isAwardReached()));
        return params;
    }

    /**
     * 根据奖励信息，判断是否需要显示阅读进度变化提醒
     * 本日时长达标，且尚未提示过，则提示；否则不提示
     */
    public boolean shouldShowNotify() {
        if (!hasAward()) {
            return false;
        }
        long currentDay = getCurrentDay();
        // A stored day that differs from today drops the stored target, so yesterday's
        // notification does not suppress today's.
        if (currentDay != SharedPrefsUtil.getLong(todayFlagKey())) {
            SharedPrefsUtil.remove2(notifyTimeKey());
        }
        long nextAwardMinutes = getNextAwardMinutes();
        long totalReadTime = getTotalReadTime();

        long shownAwardMinutes = SharedPrefsUtil.getLong(notifyTimeKey());

        boolean result = true;
        // Example: target 30 and 31 minutes read passes this check; 29 minutes returns false.
        if (nextAwardMinutes == -1 || totalReadTime < TimeUnit.MINUTES.toMillis(nextAwardMinutes)) {
            result = false;
        } else if (nextAwardMinutes <= shownAwardMinutes) {
            result = false;
        }
        Logger.i(TAG, "showNotify() returned: " + result + ", next: " + nextAwardMinutes + ", total: " + totalReadTime);
        return result;
    }

    private String todayFlagKey() {
        return getUserId() + "_today_flag";
    }

    private String notifyTimeKey() {
        return getUserId() + "_notify_time";
    }

    private long getCurrentDay() {
        return toDayNumber(ElapsedTimeUtil.getElapsedTime());
    }

    /**
     * 记录已展示过对应次数的提醒
     */
    public void saveNotifyTime(long shownAwardTime) {
        // The day and the target must be written together; shouldShowNotify compares them on the
        // next call.
        SharedPrefsUtil.putLong2(todayFlagKey(), getCurrentDay());
        SharedPrefsUtil.putLong2(notifyTimeKey(), shownAwardTime);
    }

    /**
     * 绘制本章节的奖励入口
     *
     * @param dst       目标bitmap
     * @param pageStyle 主题
     */
    public void drawEntrance(Bitmap dst, ReaderPageView pageStyle) {
        boolean isShop = false;
        ReadAwardBean.Item item = null;
        if (awardBean != null) {
            // The shop item is drawn until the target is reached; without data the item is null
            // and the helper clears its touch area.
            isShop = !isAwardReached();
            item = isShop ? awardBean.getShopItem() : awardBean.getAwardItem();
        }
        entranceHelper.setItem(item, isShop);
        entranceHelper.drawItem(dst, pageStyle);
    }

    public void setPageStyle(boolean hasContent, ReaderPageView pageStyle) {
        // Null or unchanged styles are ignored, so exposure is reported at most once per style
        // change.
        if (pageStyle == null || pageStyle.equals(this.pageStyle)) {
            return;
        }
        this.pageStyle = pageStyle;
        if (hasContent && hasAward()) {
            entranceHelper.reportExposure();
        }
    }

    public boolean handleTouch(Activity activity, int action, float x, float y) {
        // The helper returns true for any event inside the entrance, not only ACTION_UP, so
        // needsRefresh is also set on touch-down or move there.
        boolean click = entranceHelper.handleTouch(activity, action, x, y);
        if (click) {
            needsRefresh = true;
        }
        return click;
    }

    /**
     * 设置初始阅读时间
     *
     * @param time 初始阅读时间
     */
    public void startReading(long time) {
        // Zero stops counting in getTotalReadTime; the saved time is reloaded on an io thread.
        this.sessionStart = time;
        runInBackground(new Action() {
            @Override
            public void run() throws Exception {
                refreshReadTime();
            }
        });
    }

    private void refreshReadTime() throws Exception {
        savedReadTime = loadReadTime();
    }

    private long loadReadTime() {
        long uid = UserManager.getInstance().getUserId();
        // Total read time today for the account from UserManager, not the userId set through
        // setUserId.
        return ReaderStatsManager.getInstance().getTotalReadTimeToday(uid);
    }

    private long toDayNumber(long elapsedTime) {
        // Example: with an offset of 28800000 ms, value 57600000 falls on day 1.
        return (elapsedTime + getTimezoneOffset()) / TimeUnit.DAYS.toMillis(1);
    }

    private long getTimezoneOffset() {
        return TimeZone.getDefault().getRawOffset();
    }

    private void runInBackground(Action action) {
        // The action runs on an io thread when the empty observable completes; errors go to
        // RxJavaPlugins.
        disposables.add(
                Observable.empty()
                        .doOnComplete(action)
                        .subscribeOn(Schedulers.io())
                        .subscribe()
        );
    }
}
