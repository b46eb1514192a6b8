/*
 * Answers web-page queries about the current user's reading time. Each of the three handler
 * methods runs one ReaderStatsManager lookup on an io thread and delivers the Long to the page's
 * callback on the main thread. UserManager supplies the user id, and ReaderStatsManager returns
 * today's total, today's free-book total or the current read duration. A failure is logged and
 * answered with 0, so the page receives a number rather than an error. Every subscription is held
 * in one CompositeDisposable that onDestroy disposes.
 */
package com.lanrera.zxbook.hybrid.handler;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.CallBack;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.reader.stats.ReaderStatsManager;
import com.lanrera.zxbook.user.account.UserManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public class ReaderHandler extends BaseUrlHandler {

    private static final String TAG = "ReaderHandler";

    /**
     * Collects every in-flight stats lookup so that onDestroy can cancel them together; once this
     * container is disposed, anything added to it later is disposed immediately.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @HandlerMethod
    public void getTotalReadTime(@CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        Logger.d(TAG, "getTotalReadTime() called with: callback = [" + callback + "]");
        // fromCallable defers the lookup until subscription. subscribeOn(Schedulers.io()) moves
        // that lookup off the main thread, and observeOn hands the result back to the main thread
        // for the callback.
        disposables.add(Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return loadTotalReadTime();
            }

            // The user id is read inside the callable, so it belongs to whoever is signed in when
            // the io thread runs, not when the page made the call.
            Long loadTotalReadTime() throws Exception {
                long userId = UserManager.getInstance().getUserId();
                return ReaderStatsManager.getInstance().getTotalReadTimeToday(userId);
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                time -> {
                    Logger.d(TAG, "getTotalReadTime: time = " + time);
                    callback.onResult(time);
                },
                th -> {
                    Logger.e(TAG, "getTotalReadTime", th);
                    // On failure the page gets 0 instead of an error, so a failed stats query
                    // reads the same as zero reading time.
                    callback.onResult(0);
                }));
    }

    @HandlerMethod
    public void getFreeBookTotalReadTime(@CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        Logger.d(TAG, "getFreeBookTotalReadTime() called with: callback = [" + callback + "]");
        disposables.add(Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return loadFreeBookTotalReadTime();
            }

            // Same flow as getTotalReadTime; only the stats query differs, asking for today's
            // reading time on free books.
            Long loadFreeBookTotalReadTime() throws Exception {
                long userId = UserManager.getInstance().getUserId();
                return ReaderStatsManager.getInstance().getFreeReadTimeToday(userId);
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                time -> {
                    Logger.d(TAG, "getFreeBookTotalReadTime: time = " + time);
                    callback.onResult(time);
                },
                th -> {
                    Logger.e(TAG, "getFreeBookTotalReadTime", th);
                    callback.onResult(0);
                }));
    }

    @HandlerMethod
    public void getLastReadTime(@CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        Logger.d(TAG, "getLastReadTime() called with: callback = [" + callback + "]");
        disposables.add(Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return loadLastReadTime();
            }

            Long loadLastReadTime() throws Exception {
                long userId = UserManager.getInstance().getUserId();
                // The value the page receives here is ReaderStatsManager's current read duration
                // for this user.
                return ReaderStatsManager.getInstance().getCurrentReadDuration(userId);
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                time -> {
                    Logger.d(TAG, "getLastReadTime: time = " + time);
                    callback.onResult(time);
                },
                th -> {
                    Logger.e(TAG, "getLastReadTime", th);
                    callback.onResult(0);
                }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing after super.onDestroy cancels pending lookups, so no result is pushed to the
        // page once the handler is destroyed.
        disposables.dispose();
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.ReaderHandler";
    }
}
