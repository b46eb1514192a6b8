/*
 * Tracks today's free-reading time, fetches the free-read award task from the server and reports a
 * state to the ReaderController: 0 no task, 1 reading, 2 claimable, 3 ended. Read time is
 * baseReadTime, loaded from ReaderStatsManager on an io thread, plus the time since sessionStart,
 * and it resets when the local day changes. A fetch runs only while reading is true and updateIdle
 * is true. A main-looper Handler timer switches the shown state from 1 to 2 once the remaining
 * time has passed. Network calls run on Schedulers.io, results are handled on the main thread, and
 * release() ends all pending work.
 */
package com.lanrera.zxbook.reader.entrance;

import android.os.Handler;
import android.os.Looper;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.reader.BaseReader;
import com.lanrera.zxbook.reader.ReaderController;
import com.lanrera.zxbook.reader.stats.ReaderStatsManager;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.ElapsedTimeUtil;
import com.lanrera.zxbook.utils.SharedPrefsUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * 免费阅读奖励管理
 */
public class FreeReadAwardManager {
    private static final String TAG = "FreeReadAwardManager";
    /**
     * Last bean delivered by a successful fetch; it stays unchanged when a fetch fails.
     */
    ReadAwardBean awardBean;

    /**
     * Clock value at which the current counting session began; 0 means not counting, so
     * getTotalReadTime returns only baseReadTime.
     */
    private long sessionStart;
    /**
     * Free reading already recorded today, written on an io thread by startReading and zeroed on
     * day rollover.
     */
    private long baseReadTime;

    /**
     * Holds fetches, claims and background loads; fetchAward's clear() disposes all of them,
     * including a claim still in flight.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private ReaderController listener;
    /**
     * Gates fetchAward: it goes false when a fetch starts and is set back to true after a
     * claim succeeds, a fetch fails or the day rolls over.
     */
    private boolean updateIdle;
    /**
     * Created lazily on the main looper; startTimer removes every pending callback first, so at
     * most one timer callback is queued.
     */
    private Handler timerHandler;

    /**
     * False until setReading(true), so fetchAward does nothing before that.
     */
    private boolean reading = false;

    public FreeReadAwardManager(BaseReader reader) {
        // The reader is kept as the ReaderController that receives every showReadAward call.
        listener = reader;
        updateIdle = true;
    }

    /**
     * 设置是否处于阅读状态
     */
    public void setReading(boolean reading) {
        this.reading = reading;
        // Passing false only records the flag, because fetchAward returns at once.
        fetchAward();
    }

    /**
     * 开始计时并刷新奖励信息
     */
    public void start() {
        // The fetch is asynchronous, so the background task queued by startReading may still see a
        // null awardBean and start no timer.
        fetchAward();
        startReading(ElapsedTimeUtil.getElapsedTime());
    }

    /**
     * 获取当前用户的阅读时长奖励信息
     */
    private void fetchAward() {
        if (!reading) {//只有处于阅读界面才需要刷新
            return;
        }
        if (!updateIdle) {
            return;
        }
        // Cleared before the request; after a successful fetch it stays false, so later fetches
        // are skipped until a claim succeeds, a fetch fails or the day rolls over.
        updateIdle = false;

        disposables.clear();
        Disposable disposable = Observable.just(true)
                .map(new Function<Boolean, ReadAwardBean>() {
                    @Override
                    public ReadAwardBean apply(Boolean bool) throws Exception {
                        return readAward(bool);
                    }

                    private ReadAwardBean readAward(Boolean bool) throws Exception {
                        HttpResultBean resultBean = ApiServiceFactory.getInstance().create(ReadAwardApi.class)
                                .getFreeReadAwardBean();
                        // RxJava 2 rejects null from map, so a null value reaches onLoadError as
                        // an error instead of arriving as a null bean.
                        return (ReadAwardBean) resultBean.getValue();
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ReadAwardBean>() {
                    @Override
                    public void accept(ReadAwardBean o) throws Exception {
                        onLoaded(o);
                    }

                    public void onLoaded(ReadAwardBean readAwardBean) throws Exception {
                        awardBean = readAwardBean;
                        dispatchAwardState();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable o) throws Exception {
                        onLoadError(o);
                    }

                    public void onLoadError(Throwable throwable) throws Exception {
                        Logger.i(TAG, "updateFreeReadAward: ", throwable);
                        // Re-arms fetching and shows the previous bean with state 0.
                        updateIdle = true;
                        listener.showReadAward(awardBean, 0);
                    }
                });
        disposables.add(disposable);
    }

    /**
     * 判断当前奖励信息的状态
     * 状态：0 无任务，1 阅读中，2 可领取，3 已结束
     */
    private void dispatchAwardState() {
        // A null bean always shows state 0.
        if (awardBean == null) {
            listener.showReadAward(null, 0);
            return;
        }
        int state = 0;
        if (!awardBean.hasTask()) {
            // state stays 0 here, so the final call at the end repeats showReadAward with 0.
            listener.showReadAward(awardBean, 0);
        } else {
            long needTime;
            // May detect a day rollover, which zeroes baseReadTime and starts a new fetch before
            // the state is chosen.
            long totalReadTime = getTotalReadTime();
            int nextAwardMinutes = awardBean.getNextAwardMinutes();
            // An ended task shows 3 no matter how long the user has read.
            if (awardBean.isEnd()) {
                state = 3;
                //      到达阅读目标，奖励已发完
            } else if (totalReadTime < (needTime = TimeUnit.MINUTES.toMillis(nextAwardMinutes))) {
                // Example: a 10 minute target gives needTime 600000 ms; with 450000 ms read, state
                // is 1 and the timer fires after 150000 ms.
                state = 1;
                //      阅读中
                startTimer(needTime - totalReadTime);
            } else {
                // Reached when total >= needTime, for example 600000 >= 600000.
                state = 2;
                //      到达阅读目标，奖励未领取
            }
        }
        listener.showReadAward(awardBean, state);
    }

    /**
     * 启动定时器，到达领取奖励时间后通知
     */
    private void startTimer(long timeToEnd) {
        Logger.d(TAG, "startTimer: " + timeToEnd);
        cancelTimer();
        // The timer is already cancelled, so a non-positive delay leaves nothing pending.
        if (timeToEnd <= 0) {
            return;
        }
        if (timerHandler == null) {
            timerHandler = new Handler(Looper.getMainLooper());
        }
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Shows state 2 with whatever awardBean holds when the timer fires, without
                // checking the read time again.
                listener.showReadAward(awardBean, 2);
            }
        }, timeToEnd);
    }

    private void cancelTimer() {
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // A disposed CompositeDisposable disposes anything added later, so fetches or claims
        // started after release never deliver.
        disposables.dispose();
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
            timerHandler = null;
        }
    }

    /**
     * 获取今日累计阅读时长
     */
    public long getTotalReadTime() {
        long time = 0;
        if (sessionStart != 0) {
            long now = ElapsedTimeUtil.getElapsedTime();
            long today = toDayNumber(now);
            // Day numbers differ when sessionStart belongs to an earlier local day than now.
            if (toDayNumber(sessionStart) != today) {
                // Moves the session start to local midnight of today: day number times 86400000
                // minus the zone offset.
                sessionStart = TimeUnit.DAYS.toMillis(today) - getTimezoneOffset();
                baseReadTime = 0;
                updateIdle = true;
                // updateIdle is forced true first so this fetch is not skipped.
                fetchAward();
                // On the rollover day only time since midnight counts; baseReadTime was just
                // zeroed.
                time = now - sessionStart;
                Logger.d(TAG, "getTotalReadTime: " + time + ", newDay!");
                return time;
            } else {
                time = now - sessionStart;
            }
        }
        // Same day: recorded time plus the current session, for example 300000 + 120000 = 420000
        // ms.
        time = baseReadTime + time;
        return time;
    }

    /**
     * 用户点击领取
     */
    public void receiveAward() {
        // subscribeOn comes first, so the map and its blocking API call run on an io thread.
        Disposable disposable = Observable.just(true)
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean bool) throws Exception {
                        return receiveReward(bool);
                    }

                    private Boolean receiveReward(Boolean bool) throws Exception {
                        ReadAwardApi api = ApiServiceFactory.getInstance().create(ReadAwardApi.class);
                        // Runs on the io thread, so a day rollover detected here also starts its
                        // fetch from that thread.
                        long totalReadTime = getTotalReadTime();
                        // Truncates, so 659999 ms is sent as 10 minutes.
                        long readTimeMinutes = TimeUnit.MILLISECONDS.toMinutes(totalReadTime);

                        // A null awardBean makes this throw, which reaches onReceiveError and
                        // shows the failure toast.
                        return api
                                .receiveFreeReadAwar(
                                        awardBean.taskTodayInfo.campaignId,
                                        awardBean.taskTodayInfo.taskId,
                                        System.currentTimeMillis() - totalReadTime,
                                        readTimeMinutes
                                )
                                .isSuccess();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean o) throws Exception {
                        onReceived(o);
                    }

                    // Runs for any returned boolean, including false. A false result shows the
                    // failure toast.
                    public void onReceived(Boolean ok) throws Exception {
                        if (!Boolean.TRUE.equals(ok)) {
                            ToastUtil.showShort("领取失败");
                            return;
                        }
                        ToastUtil.showShort("领取成功");
                        // A successful claim re-arms fetching so the next task's data replaces the
                        // claimed one.
                        updateIdle = true;
                        fetchAward();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable o) throws Exception {
                        onReceiveError(o);
                    }

                    public void onReceiveError(Throwable throwable) throws Exception {
                        ToastUtil.showShort("领取失败");
                    }
                });

        // A later fetchAward clears this set, which would cancel the claim if it has not finished.
        disposables.add(disposable);
    }

    /**
     * 开始阅读
     */
    public void startReading(long time) {
        // Set synchronously so getTotalReadTime counts from here at once; baseReadTime follows
        // when the background load finishes.
        this.sessionStart = time;
        runInBackground(new Action() {
            @Override
            public void run() throws Exception {
                baseReadTime = loadReadTime();
                // startReading(0) stops counting and cancels any pending timer.
                if (sessionStart == 0) {
                    cancelTimer();
                } else if (reading && awardBean != null) {
                    //当前仍处于阅读状态
                    long timeToEnd = TimeUnit.MINUTES.toMillis(awardBean.getNextAwardMinutes()) - getTotalReadTime();

                    // Called from an io thread; the handler is bound to the main looper, so the
                    // callback still runs on the main thread.
                    startTimer(timeToEnd);
                }
            }
        });
    }

    private long loadReadTime() {
        long uid = UserManager.getInstance().getUserId();
        long freeReadTime = ReaderStatsManager.getInstance().getFreeReadTimeToday(uid);
        Logger.d(TAG, "loadReadTime: " + freeReadTime);
        return freeReadTime;
    }

    private long toDayNumber(long elapsedTime) {
        // Example: with a UTC+8 offset of 28800000 ms, value 57600000 gives (57600000 + 28800000)
        // / 86400000 = day 1.
        return (elapsedTime + getTimezoneOffset()) / TimeUnit.DAYS.toMillis(1);
    }

    private long getTimezoneOffset() {
        // The raw offset ignores daylight saving, so day boundaries can be off by the DST shift.
        return TimeZone.getDefault().getRawOffset();
    }

    /**
     * Observable.empty() completes at once, so doOnComplete runs the action on an io thread;
     * subscribe() has no error consumer, so a throw goes to RxJavaPlugins.
     */
    private void runInBackground(Action action) {
        disposables.add(
                Observable.empty()
                        .doOnComplete(action)
                        .subscribeOn(Schedulers.io())
                        .subscribe()
        );
    }

    private static final String KEY_AWARD_DETAIL_GUIDE = "free_read_award_detail_guide";

    /**
     * 是否需要显示查看明细的引导
     */
    public static boolean shouldShowGuide() {
        // Returns true until markGuideShown has stored false.
        return SharedPrefsUtil.getBoolean(KEY_AWARD_DETAIL_GUIDE, true);
    }

    /**
     * 标记引导用户查看明细已显示过了
     */
    public static void markGuideShown() {
        SharedPrefsUtil.putBoolean2(KEY_AWARD_DETAIL_GUIDE, false);
    }
}
