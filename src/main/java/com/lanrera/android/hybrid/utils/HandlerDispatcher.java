/*
 * Sends values to the subclass's deliver method, either posted to a looper's thread or called
 * directly on the caller's thread.
 */
package com.lanrera.android.hybrid.utils;

import android.os.Handler;

public abstract class HandlerDispatcher<T> {
    private Handler handler;

    public HandlerDispatcher(Handler handler) {
        if (handler != null) {
            // Only the looper is taken from the given handler; a null handler leaves this field
            // null, and dispatch then delivers inline.
            this.handler = new Handler(handler.getLooper());
        }
    }

    protected abstract void deliver(T value);

    // Delivers on the handler's looper, or directly when no handler was given.
    public void dispatch(final T value) {
        if (this.handler == null) {
            deliver(value);
        } else {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(value);
                }
            });
        }
    }
}
