/*
 * An RxJava Observer that only logs: each item and each error go to the debug log, while
 * subscription and completion are ignored, so the Disposable is never kept.
 */
package com.lanrera.zxbook.utils;

import com.lanrera.android.logger.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class LoggingObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T o) {
        Logger.d("onNext: " + o);
    }

    @Override
    public void onError(Throwable e) {
        Logger.d("onError: ", e);
    }

    @Override
    public void onComplete() {
    }
}
