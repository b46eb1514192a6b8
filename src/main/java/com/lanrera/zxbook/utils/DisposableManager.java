/*
 * Collects Disposables in a CompositeDisposable created on the first add; disposeAll does nothing
 * when nothing was ever added.
 */
package com.lanrera.zxbook.utils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class DisposableManager {

    private CompositeDisposable compositeDisposable;

    public void addDisposable(Disposable disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    public void disposeAll() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }
}
