/*
 * Runs one purchase through PurchaseManager for a calling Activity, using a LoadingDialog passed
 * in by the caller instead of a view contract. The dialog is shown before subscribing and
 * dismissed in both outcomes. On success the Activity gets result 1001 with the amounts, and the
 * caller either gets its callback or the Activity finishes. On failure it gets result 1002 and
 * finishes only when autoFinish is set. release() disposes the pending purchase.
 */
package com.lanrera.zxbook.user.recharge;

import android.app.Activity;
import android.content.Intent;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.RechargeParam;
import com.lanrera.zxbook.view.widget.LoadingDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class RechargePresenter {
    Activity activity;
    CompositeDisposable disposables = new CompositeDisposable();

    public RechargePresenter(Activity activity) {
        this.activity = activity;
    }

    public void recharge(RechargeParam param, final LoadingDialog dialog, boolean autoFinish, RechargeCallback callback) {
        dialog.showMessage(R.string.zx_loading_to_load);
        // Only observeOn is applied here, so the recharge runs on whatever scheduler
        // PurchaseManager uses, and the callbacks touch the Activity and dialog on the main
        // thread.
        disposables.add(PurchaseManager.getInstance().recharge(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        Logger.d("RechargePresenter", "recharge success");
                        Map<String, String> data = new HashMap<>();
                        data.put("pay_type", String.valueOf(param.getPayType()));
                        StatsUtils.dispatchEvent("recharge_success", "recharge_dialog", data);
                        Intent data1 = new Intent();
                        data1.putExtra("payAmount", param.getPayAmount());
                        data1.putExtra("credits", param.getCredits());
                        data1.putExtra("creditsGift", param.getCreditsGift());
                        ToastUtil.showShort("支付成功");
                        activity.setResult(1001, data1);
                        dialog.dismiss();
                        // A non-null callback replaces finishing the Activity. autoFinish has no
                        // effect on this path.
                        if (callback != null) {
                            callback.call();
                        } else {
                            activity.finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e("RechargePresenter", "recharge exception : " + throwable);
                        Map<String, String> data = new HashMap<>();
                        data.put("error_message", throwable.getMessage());
                        data.put("pay_type", String.valueOf(param.getPayType()));
                        StatsUtils.dispatchEvent("recharge_error", "recharge_dialog", data);
                        dialog.dismiss();
                        ToastUtil.showShort("支付失败");
                        activity.setResult(1002);
                        // autoFinish matters only on failure; when it is false the Activity stays
                        // open with result 1002 already set.
                        if (autoFinish) {
                            activity.finish();
                        }
                    }
                }));
    }

    public void release() {
        disposables.dispose();
    }

    /**
     * Lets a caller keep the Activity open after a successful recharge and decide what happens
     * next.
     */
    public interface RechargeCallback {
        void call();
    }
}
