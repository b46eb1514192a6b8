/*
 * The Disposable in onSubscribe is ignored, so the subscription cannot be cancelled through this
 * observer and runs to its end.
 */
package com.lanrera.zxbook.utils;

import com.lanrera.android.logger.Logger;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

/**
 * Observer for fire-and-forget singles: the result is dropped and an error is only logged.
 */
public class EmptySubscriber<T> implements SingleObserver<T> {
    private static final String TAG = "EmptySubscriber";

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onSuccess(T t) {
    }

    @Override
    public void onError(Throwable e) {
        // Only the throwable's toString is logged, not its stack trace.
        Logger.w(TAG, "onError: " + e);
    }
}
