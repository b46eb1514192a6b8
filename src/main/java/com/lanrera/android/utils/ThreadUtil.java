/*
 * Posts work to the main thread through one Handler and builds thread factories with numbered
 * names.
 */
package com.lanrera.android.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Main-thread posting and named thread factories.
 */
public class ThreadUtil {
    /**
     * Bound to the main looper when the class loads, whichever thread loads it.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs at once when already on the main thread, else posts to it.
     */
    public static void runOnUi(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the runnable finishes before runOnUi returns; from another thread
            // it runs later.
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }

    public static ThreadFactory threadFactory(final String name, final boolean daemon) {
        return new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable runnable) {
                // Threads are named "name-1", "name-2" and so on; each factory keeps its own
                // counter.
                Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
                thread.setDaemon(daemon);
                return thread;
            }
        };
    }
}
