/*
 * Helpers for running work off or on the Android main thread, deciding which by comparing the
 * current Looper with the main Looper. Background work goes to the RxJava io scheduler and
 * main-thread work to AndroidSchedulers.mainThread(). Both paths log errors rather than rethrow
 * them. newThreadFactory separately builds factories for named threads.
 */
package com.lanrera.zxbook.utils;

import android.os.Looper;

import com.lanrera.android.logger.Logger;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtils {

    public static ThreadFactory newThreadFactory(String threadNamePrefix, boolean daemon) {
        return new ThreadFactory() {
            // Each factory has its own counter, and incrementAndGet makes names start at 1: prefix
            // "io" gives io-1, io-2. The names stay unique even across concurrent calls.
            private AtomicInteger threadCounter = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                String s = threadNamePrefix + "-" + threadCounter.incrementAndGet();
                Thread thread = new Thread(r, s);
                thread.setDaemon(daemon);
                Logger.d("ThreadUtil", "newThread: threadName = " + s);
                return thread;
            }
        };
    }

    /**
     * Runs the runnable on the io pool and returns at once. Exceptions from the runnable are
     * logged, not rethrown.
     */
    public static void execute(Runnable runnable) {
        Completable.fromRunnable(runnable)
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, e -> Logger.e("ThreadUtil", "run in background error!", e));
    }

    /**
     * Runs inline when already off the main thread, so the caller's next steps see its result;
     * on the main thread it goes to the io pool as execute does.
     */
    public static void runInBackground(Runnable runnable) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runnable.run();
        } else {
            execute(runnable);
        }
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // Fire-and-forget: this returns before the runnable runs. doOnError logs the error,
            // and the empty error consumer keeps RxJava from treating it as unhandled.
            Single.just(runnable)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess(ThreadUtils::runRunnable)
                    .doOnError(ThreadUtils::logUiError)
                    .subscribe(r -> {
                    }, e -> {
                    });
        }
    }

    private static void runRunnable(Runnable progressRunnable) throws Exception {
        progressRunnable.run();
    }

    private static void logUiError(Throwable e) throws Exception {
        Logger.e("ThreadUtil", "run on ui error!", e);
    }

    public static void runOnUiThreadBlocking(Runnable runnable) {
        // Running inline on the main thread is required, because waiting on get() there for a task
        // queued to the main thread would never return.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // get() blocks until the runnable finishes. Its exception, or an interrupt while
            // waiting, is caught and logged, not rethrown.
            try {
                Observable.fromCallable(() -> runAndReturnTrue(runnable))
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .toFuture().get();
            } catch (Exception e) {
                Logger.e("ThreadUtil", "runOnUiBlock error : ", e);
            }
        }
    }

    /**
     * fromCallable needs a non-null result, so the runnable is wrapped to return true.
     */
    private static Boolean runAndReturnTrue(Runnable runnable) throws Exception {
        runnable.run();
        return true;
    }
}
