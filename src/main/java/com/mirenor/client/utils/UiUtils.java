/*
 * One main-looper Handler serves all three paths: the plain form runs inline when already on the
 * main thread and posts otherwise, the activity form defers to a live activity, and the delayed
 * form always posts.
 */
package com.mirenor.client.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the UI thread: at once when already on it, else posted.
 */
public class UiUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    /**
     * A finishing or finished activity drops the work, as its views are going away.
     */
    public static void runOnUiThread(Activity activity, Runnable runnable) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(runnable);
    }

    public static void runDelayedOnUiThread(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }
}
