/*
 * create() starts a HandlerThread named "async." plus the given name and binds the handler to its
 * looper; close() clears queued work and lets the thread exit. Each create leaves a live thread
 * until a matching close.
 */
package com.obmevel.android.common.async;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A handler on its own named background thread; tasks run one after another.
 */
public class AsyncHandler extends Handler {
    private final HandlerThread mThread;

    private AsyncHandler(HandlerThread thread) {
        super(thread.getLooper());
        mThread = thread;
    }

    public static AsyncHandler create(String name) {
        HandlerThread thread = new HandlerThread("async." + name);
        thread.start();
        return new AsyncHandler(thread);
    }

    /**
     * Drops the pending tasks and ends the thread; a null handler is ignored.
     */
    public static void close(AsyncHandler handler) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // quitSafely lets a task already running finish; clearing the queue first means no
            // queued task runs after it.
            handler.mThread.quitSafely();
        }
    }
}
