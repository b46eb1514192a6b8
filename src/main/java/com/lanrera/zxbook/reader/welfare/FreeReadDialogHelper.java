/*
 * Fetches the free-read popup data on an I/O thread, then shows it as a FreeReadFloatDialog on the
 * main thread. The helper registers itself as the dialog's click listener, so pressing add leads
 * to onAddClick, which claims the reward. The claim outcome is reported through a toast and an
 * optional ReceiveResultListener. release drops the listener and cancels a pending fetch.
 */
package com.lanrera.zxbook.reader.welfare;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.reader.ReaderJumpHelper;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public class FreeReadDialogHelper implements FreeReadFloatDialog.OnAddClickListener {

    /**
     * Holds the fetch subscription so release can cancel it before the popup data arrives.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Optional; it is told the claim outcome on the main thread, and release sets it to null.
     */
    private ReceiveResultListener callback;

    public void setCallback(ReceiveResultListener callback) {
        this.callback = callback;
    }

    public void showFreeReadDialog(final FragmentActivity activity){
        // Single.just(true) only gives the blocking API call a place to run inside map, so that
        // subscribeOn moves it to the io scheduler.
        Single.just(true).map(new Function<Boolean, FreeReadInfoBean>() {
            @Override
            public FreeReadInfoBean apply(Boolean aBoolean) throws Exception {
                // If getValue returns null, RxJava's map rejects it with a NullPointerException,
                // which ends in onError rather than in showDialog.
                return ApiServiceFactory.getInstance().create(FreeReadApi.class).getFreeReadWinInfo().getValue();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleObserver<FreeReadInfoBean>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onSuccess(FreeReadInfoBean infoBean) {
                    showDialog(infoBean,activity);
                }

                @Override
                public void onError(Throwable e) {
                    // Network or parsing failures are only logged; no dialog appears and the
                    // callback is not told.
                    Logger.e("FreeReaderDialogHelper", "showFreeReadDialog exception : " + e);
                }
         });
    }

    /**
     * Public, so a caller that already holds the data can skip the fetch; from the fetch it runs
     * on the main thread through observeOn.
     */
    public void showDialog(FreeReadInfoBean infoBean,FragmentActivity activity) {
        // Skips when any level of the data is missing or hasWindow is false.
        if(infoBean == null || infoBean.windowVo == null || !infoBean.windowVo.hasWindow) {
            Logger.e("FreeReaderDialogHelper","show: dialog null!");
            return;
        }
        FreeReadFloatDialog dialog = new FreeReadFloatDialog();
        Bundle argument = new Bundle();
        // The bean travels as a Parcelable argument under key "bean", which FreeReadFloatDialog
        // reads back in onViewCreated.
        argument.putParcelable("bean", infoBean);
        dialog.setArguments(argument);
        dialog.setOnClickListener(this);
        dialog.show(activity.getSupportFragmentManager(),"freeRead_dialog");
        // Marked as soon as show is requested, even though show may return without adding the
        // dialog when state is already saved.
        ReaderJumpHelper.markBillDialogShown();
    }

    @Override
    public void onAddClick(FreeReadInfoBean infoBean) {
        receiveReward(infoBean);
        // Reported once the claim request has started, not after it finishes.
        ReaderJumpHelper.reportClickFreeReadWelfare();
    }

    private void receiveReward(FreeReadInfoBean infoBean) {
        Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    // A blocking call made on the io scheduler; a null value from getValue makes
                    // fromCallable emit an error, which goes to doOnError.
                    return ApiServiceFactory.getInstance().create(FreeReadApi.class).receiveFreeRead(2).getValue();
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    // The callback runs first, then the toast: true shows the success text and
                    // false shows the failure text.
                    if(callback != null) {
                        callback.onResult(aBoolean);
                    }
                    if(aBoolean) {
                        ToastUtil.showShort("领取成功，快去免费看书吧");
                    } else {
                        ToastUtil.showShort("领取失败");
                    }
                }
            })
            .doOnError(new Consumer<Throwable>() {
                // On error the callback still gets false, so listeners see an outcome either way.
                @Override
                public void accept(Throwable throwable) throws Exception {
                    ToastUtil.showShort("领取异常");
                    if(callback != null) {
                        callback.onResult(false);
                    }
                }
            })
            .subscribe();
    }

    /**
     * Call this when the owner goes away; cancelling the fetch keeps showDialog from running
     * against a finished activity.
     */
    public void release() {
        callback = null;
        disposables.dispose();
    }

    /**
     * Receives the claim outcome; it is true only when the server's value is true.
     */
    public interface ReceiveResultListener {
        void onResult(boolean isSuccess);
    }
}
