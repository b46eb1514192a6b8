/*
 * Subclasses supply only onNext; a failing stream ends without any callback reaching them.
 */
package com.alvonix.weather.utils;

import rx.Subscriber;

/**
 * A subscriber that only needs onNext; completion and errors are ignored.
 */
public abstract class SimpleSubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }
}
