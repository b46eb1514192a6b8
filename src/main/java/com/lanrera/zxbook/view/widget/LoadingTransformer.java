/*
 * Wraps an Observable so that a loading view is shown only if the upstream has produced nothing
 * within a delay. apply starts a timer on the main thread; when it fires, the view is built from
 * the factory if needed and show2 is called. The upstream, moved to the main thread, cancels that
 * timer through the shared disposable field and hides the view on its first item, on disposal, or
 * on completion without items. On error it cancels the timer and calls hideOnError instead.
 */
package com.lanrera.zxbook.view.widget;

import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class LoadingTransformer<T> implements ObservableTransformer<T, T> {
    /**
     * Either this view or the factory is supplied; a view made by the factory is cached here, so
     * the factory is called at most once per instance.
     */
    LoadingView loadingView;
    LoadingViewFactory loadingViewFactory;
    /**
     * Delay before the loading view may appear; the default is half a second.
     */
    long delayMillis = 500L;
    /**
     * Holds the timer's subscription. It is non-null only while no upstream item has arrived; each
     * call to apply overwrites it.
     */
    private Disposable disposable;

    public LoadingTransformer() {
    }

    public LoadingTransformer(LoadingView loadingView) {
        this.loadingView = loadingView;
    }

    public LoadingTransformer(LoadingView loadingView, long delayMillis) {
        this.loadingView = loadingView;
        this.delayMillis = delayMillis;
    }

    public LoadingTransformer(LoadingViewFactory loadingViewFactory) {
        this.loadingViewFactory = loadingViewFactory;
    }

    public LoadingTransformer(LoadingViewFactory loadingViewFactory, long delayMillis) {
        this.loadingViewFactory = loadingViewFactory;
        this.delayMillis = delayMillis;
    }

    /**
     * The timer is subscribed here, so the countdown starts when the transformer is applied, not
     * when the returned Observable is subscribed. For example, with 500 ms and a first item after
     * 200 ms, the timer is cancelled and show2 never runs.
     */
    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        //在UI线程判断需不需要弹出Loading
        Observable.timer(delayMillis, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(new Action() {
                    @Override
                    public void run() throws Exception {
                        Log.i("LoadingTransformer", "run: ");
                        // Also reached when dismissLoading disposes the timer. The nested call
                        // finds the field already null and only hides.
                        dismissLoading();
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        Log.i("LoadingTransformer", "accept: doOnSubscribe");
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        Log.i("LoadingTransformer", "run: doOnTerminate");
                    }
                })
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.i("LoadingTransformer", "onSubscribe: ");
                        // Stored so that upstream events can cancel a timer that is still pending.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Object o) {
                        Log.i("LoadingTransformer", "onNext: ");
                        // The view is created lazily, only when loading actually has to be shown.
                        if (loadingView == null && loadingViewFactory != null) {
                            loadingView = loadingViewFactory.createLoadingView();
                        }
                        if (loadingView != null) {
                            loadingView.show2();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("LoadingTransformer", "onError: ");
                    }

                    @Override
                    public void onComplete() {
                        Log.i("LoadingTransformer", "onComplete: ");
                    }
                });

        // Moving the upstream to the main thread keeps view calls and disposable updates on the
        // same thread as the timer's callbacks.
        return upstream.observeOn(AndroidSchedulers.mainThread())
                //成功结果回调
                .doOnNext(new Consumer<T>() {
                    @Override
                    public void accept(T t) throws Exception {
                        Log.i("LoadingTransformer", "upstream onNext, dispose()");
                        dismissLoading();
                        // Cleared even when the timer already fired, so onComplete sees an item came.
                        disposable = null;
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Only an upstream that ended without an item still holds the timer; after
                        // an item the view may show the caller's own state, which must stay.
                        if (disposable != null) {
                            Log.i("LoadingTransformer", "upstream onComplete, dispose()");
                            dismissLoading();
                        }
                    }
                })
                .doOnDispose(new Action() {
                    @Override
                    public void run() throws Exception {
                        Log.i("LoadingTransformer", "upstream OnDispose");
                        // Disposing the returned stream cancels the timer and hides the view, so
                        // no view stays up for an abandoned request.
                        dismissLoading();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.i("LoadingTransformer", "upstream onError, dispose()");
                        //中断延时的Observable发射数据
                        if (disposable != null && !disposable.isDisposed()) {
                            disposable.dispose();
                            disposable = null;
                        }

                        // The view is created here as well, so the error state can be shown even
                        // when loading never appeared.
                        if (loadingView == null && loadingViewFactory != null) {
                            loadingView = loadingViewFactory.createLoadingView();
                        }

                        if (loadingView != null) {
                            loadingView.hideOnError();
                        }
                    }
                });
    }

    /**
     * Cancels a pending timer, then hides the view. hide is called even if show2 never ran.
     */
    private void dismissLoading() {
        //中断延时的Observable发射数据
        if (disposable != null && !disposable.isDisposed()) {
            // The field is cleared before dispose. Disposing triggers the timer's doOnDispose,
            // which re-enters this method, and the nested call must find nothing left to dispose.
            Disposable innerDisposable = disposable;
            disposable = null;
            innerDisposable.dispose();
        }

        if (loadingView != null) {
            loadingView.hide();
        }
    }

    /**
     * Supplies the view lazily when no view was passed in.
     */
    public interface LoadingViewFactory {
        LoadingView createLoadingView();
    }

    /**
     * show2 displays loading, hide removes it, and hideOnError removes it after an upstream error.
     */
    public interface LoadingView {
        void show2();

        void hide();

        void hideOnError();
    }


}
