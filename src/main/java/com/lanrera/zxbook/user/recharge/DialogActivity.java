/*
 * Runs a recharge behind a loading dialog and finishes with a result. The static starters pack
 * amounts and ids into intent extras. initView then either hands a serialized RechargeParam to
 * RechargePresenter or, for type recharge_list, pays at once through PurchaseManager on Huawei or
 * Vivo builds; other builds fetch the pay types and open RechargeActivity. The resultCode field
 * records the outcome (1 for success, -1 for failure), and finish reports it to PurchaseManager
 * for recharge_list runs, so each exit this class takes calls finish.
 */
package com.lanrera.zxbook.user.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchActivity;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.pay.PayType;
import com.lanrera.zxbook.user.account.UserService;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.RechargeParam;
import com.lanrera.zxbook.utils.ClickUtil;
import com.lanrera.zxbook.view.widget.LoadingDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 执行充值弹窗
 */

public class DialogActivity extends ArchActivity {
    /**
     * Shown with a loading message in initData2, and dismissed by each pay callback, by
     * openRechargeActivity and by finish.
     */
    private LoadingDialog loadingDialog;
    /**
     * Set only when the intent carries a RechargeParam; onDestroy releases it.
     */
    private RechargePresenter rechargeHelper;
    /**
     * The intent's type extra. finish notifies PurchaseManager only when it is recharge_list.
     */
    private String rechargeType;

    /**
     * Stays 0 when the activity is left before any outcome is recorded, and finish still sends
     * that 0 to PurchaseManager.
     */
    private int resultCode = 0;

    /**
     * Sets windowId to 0 and passes no title.
     */
    public static void startRecharge(Activity activity, int totalAmount, long itemId, long packageId, int payAmount, int giftAmount,
                                     int requestCode) {
        startRechargeForResult(activity, totalAmount, itemId, packageId, payAmount, giftAmount, 0, requestCode);
    }

    /**
     * 充值
     *
     * @param itemId       itemId
     * @param packageId    packageId
     * @param windowId     窗口Id
     * @param requestCode requestCode
     */
    public static void startRechargeForResult(Activity activity, int totalAmount, long itemId, long packageId, int payAmount, int giftAmount, int windowId,
                                              int requestCode) {
        startRechargeDialog(activity, totalAmount, itemId, packageId, payAmount, giftAmount, null, windowId, requestCode);
    }

    /**
     * 带充值说明充值
     *
     * @param title 充值说明
     */
    public static void startRechargeWithTitle(Activity activity, int totalAmount, int payAmount, String title) {
        // Plan id and package id are 0 and the gift amount is 0.
        startRechargeWithPlan(activity, totalAmount, 0L, 0L, payAmount, 0, title);
    }

    public static void startRechargeWithPlan(Activity activity, int totalAmount, long itemId, long packageId, int payAmount, int giftAmount, String title) {
        // Always uses request code 1000 on the calling activity.
        startRechargeDialog(activity, totalAmount, itemId, packageId, payAmount, giftAmount, title, 0, 1000);
    }

    /**
     * 充值弹窗
     *
     * @param itemId                itemId
     * @param packageId             packageId
     * @param windowId              窗口Id
     */
    public static void startRechargeDialog(Activity activity, int totalAmount, long itemId, long packageId, int payAmount, int giftAmount, String title,
                                           int windowId, int requestCode) {
        // When ClickUtil reports a repeat click, the call returns without starting anything.
        if (ClickUtil.getInstance().isRepeatClick()) {
            return;
        }
        Intent intent = new Intent(activity, DialogActivity.class);
        intent.putExtra("rechargePlanId", itemId);
        intent.putExtra("packageId", packageId);
        // The names cross over here: the totalAmount argument travels as payAmount and the
        // payAmount argument as credits. initView and fetchPayTypeAndPay read them back under
        // these keys.
        intent.putExtra("payAmount", totalAmount);
        intent.putExtra("credits", payAmount);
        intent.putExtra("creditsGift", giftAmount);
        intent.putExtra("windowId", windowId);
        intent.putExtra("title", title);
        intent.putExtra("type", "recharge_list");
        // Started for a result, so the caller's onActivityResult receives the code this activity
        // sets, such as 1001 or 1002 from the direct pay paths.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 充值
     */
    public static void startRechargeFromContext(Context context, int totalAmount, long itemId, long packageId, int payAmount, int giftAmount, String title, boolean bind) {
        // Unlike the Activity starters, this one passes bindAccount and does not ask for a result.
        launchRecharge(context, totalAmount, itemId, packageId, payAmount, giftAmount, title, bind);
    }

    /**
     * The only starter that uses the recharge_param extra. It sets no type extra, so initView
     * skips the switch and finish sends no purchase result.
     */
    static void startRechargeWithParam(Activity activity, RechargeParam param, int requestCode) {
        Intent intent = new Intent(activity, DialogActivity.class);
        intent.putExtra("recharge_param", param);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    private static void launchRecharge(Context context, int totalAmount, long itemId, long packageId, int payAmount, int giftAmount, String title, boolean bind) {
        if (ClickUtil.getInstance().isRepeatClick()) {
            return;
        }
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("rechargePlanId", itemId);
        intent.putExtra("packageId", packageId);
        intent.putExtra("payAmount", totalAmount);
        intent.putExtra("credits", payAmount);
        intent.putExtra("creditsGift", giftAmount);
        intent.putExtra("title", title);
        intent.putExtra("bindAccount", bind);
        intent.putExtra("type", "recharge_list");
        // Started without a result, so the outcome reaches others only through finish notifying
        // PurchaseManager.
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void initData2(Bundle savedInstanceState) {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.showMessage(R.string.zx_loading_to_load);
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            // A RechargeParam is handed to RechargePresenter together with the loading dialog;
            // this does not skip the type check below.
            RechargeParam param = (RechargeParam) intent.getSerializableExtra("recharge_param");
            if (param != null) {
                rechargeHelper = new RechargePresenter(this);
                rechargeHelper.recharge(param, loadingDialog, true, null);
            }
        }

        // Without a type extra nothing else happens here.
        if (intent == null || TextUtils.isEmpty(intent.getStringExtra("type"))) {
            return;
        }

        rechargeType = intent.getStringExtra("type");
        switch (rechargeType) {
            case "recharge_list":
                // Huawei and Vivo builds pay at once through PurchaseManager without asking for
                // pay types; other builds fetch the supported pay types first. If both flags were
                // set, Huawei wins.
                if (BuildFlags.isHuawei) {
                    int payTotalAmount = intent.getIntExtra("payAmount", 0);
                    payWithHuawei("huawei_pay",
                            intent.getLongExtra("rechargePlanId", 0),
                            intent.getLongExtra("packageId", 0),
                            payTotalAmount,
                            intent.getIntExtra("credits", 0),
                            intent.getIntExtra("creditsGift", 0));
                } else if (BuildFlags.isVivo) {
                    int payTotalAmount = intent.getIntExtra("payAmount", 0);
                    payWithVivo("vivo_pay",
                            intent.getLongExtra("rechargePlanId", 0),
                            intent.getLongExtra("packageId", 0),
                            payTotalAmount,
                            intent.getIntExtra("credits", 0),
                            intent.getIntExtra("creditsGift", 0));
                } else {
                    fetchPayTypeAndPay(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks PurchaseManager to recharge through Vivo and finishes either way. On success it sends a
     * stats event, returns the amounts under code 1001 and sets resultCode to 1. On failure it
     * sends the error message, returns 1002 with no data and sets resultCode to -1.
     */
    private void payWithVivo(String payChannel, long rechargePlanId, long packageId, int payTotalAmount, int credits, int creditsGift) {
        final PayType payType = PayType.VIVO;
        RechargeParam param = new RechargeParam(payType,
                payChannel,
                rechargePlanId,
                packageId,
                payTotalAmount,
                credits,
                creditsGift);
        // Only the observer is moved to the main thread; which thread the recharge itself runs on
        // is left to PurchaseManager.
        addDisposable(PurchaseManager.getInstance().recharge(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        Logger.d(className, "rechargeVivo success");
                        Map<String, String> data = new HashMap<>();
                        data.put("pay_type", payType.toString());
                        StatsUtils.dispatchEvent("recharge_success", "recharge_dialog", data);

                        Intent intent = new Intent();
                        intent.putExtra("payAmount", payTotalAmount);
                        intent.putExtra("credits", credits);
                        intent.putExtra("creditsGift", creditsGift);
                        ToastUtil.showShort("支付成功");
                        // setResult has to come before finish so the caller's onActivityResult
                        // sees 1001 together with the amounts.
                        setResult(1001, intent);
                        loadingDialog.dismiss();
                        resultCode = 1;
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(className, "rechargeVivo exception : " + throwable);
                        Map<String, String> data = new HashMap<>();
                        data.put("error_message", throwable.getMessage());
                        data.put("pay_type", payType.toString());
                        StatsUtils.dispatchEvent("recharge_error", "recharge_dialog", data);
                        loadingDialog.dismiss();
                        ToastUtil.showShort("支付失败");
                        setResult(1002);
                        resultCode = -1;
                        finish();
                    }
                }));
    }

    /**
     * Same flow as payWithVivo, but with PayType.HW; the stats events differ only in pay_type.
     */
    private void payWithHuawei(String payChannel, long rechargePlanId, long packageId, int payTotalAmount, int credits, int creditsGift) {
        final PayType payType = PayType.HW;
        RechargeParam param = new RechargeParam(payType,
                payChannel,
                rechargePlanId,
                packageId,
                payTotalAmount,
                credits,
                creditsGift);
        addDisposable(PurchaseManager.getInstance().recharge(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        Logger.d(className, "rechargeHw success");
                        Map<String, String> data = new HashMap<>();
                        data.put("pay_type", payType.toString());
                        StatsUtils.dispatchEvent("recharge_success", "recharge_dialog", data);

                        Intent intent = new Intent();
                        intent.putExtra("payAmount", payTotalAmount);
                        intent.putExtra("credits", credits);
                        intent.putExtra("creditsGift", creditsGift);
                        ToastUtil.showShort("支付成功");
                        setResult(1001, intent);
                        loadingDialog.dismiss();
                        resultCode = 1;
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(className, "rechargeHw exception : " + throwable);
                        Map<String, String> data = new HashMap<>();
                        data.put("error_message", throwable.getMessage());
                        data.put("pay_type", payType.toString());
                        StatsUtils.dispatchEvent("recharge_error", "recharge_dialog", data);
                        loadingDialog.dismiss();
                        ToastUtil.showShort("支付失败");
                        setResult(1002);
                        resultCode = -1;
                        finish();
                    }
                }));
    }

    /**
     * 拉取支持的支付列表，拉取成功后，执行支付
     *
     * @param intent Intent
     */
    private void fetchPayTypeAndPay(Intent intent) {
        final int payTotalAmount = intent.getIntExtra("payAmount", 0);
        final long rechargePlanId = intent.getLongExtra("rechargePlanId", 0);
        final long packageId = intent.getLongExtra("packageId", 0);
        final int credits = intent.getIntExtra("credits", 0);
        final int creditsGift = intent.getIntExtra("creditsGift", 0);
        final int windowId = intent.getIntExtra("windowId", 0);
        final String title = intent.getStringExtra("title");
        // Defaults to true, so every starter except startRechargeFromContext passes true.
        final boolean bindAccount = intent.getBooleanExtra("bindAccount", true);
        addDisposable(ApiServiceFactory.getInstance().create(UserService.class)
                .getPayType()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResultBean<List<String>>>() {
                    @Override
                    public void accept(HttpResultBean<List<String>> resultBean) throws Exception {
                        onPayTypesLoaded(resultBean);
                    }

                    // A failure result is thrown, and RxJava routes it to the error consumer
                    // below, which shows the failure toast and finishes.
                    public void onPayTypesLoaded(HttpResultBean<List<String>> resultBean) throws Exception {
                        Logger.d(className, "accept() called with: resultBean = [" + resultBean + "]");
                        if (!resultBean.isSuccess()) {
                            throw new Exception(resultBean.getMessage());
                        }
                        // The pay-type list goes to RechargeActivity as a single JSON string.
                        String payTypeJson = JsonUtil.toJson(resultBean.getValue());
                        openRechargeActivity(title, payTotalAmount, credits, creditsGift, rechargePlanId, packageId, windowId, payTypeJson, bindAccount);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onInitError(throwable);
                    }

                    public void onInitError(Throwable throwable) throws Exception {
                        Logger.e(className, "init data exception : " + throwable);
                        ToastUtil.showShort("支付失败");
                        // No setResult is called here, so a caller waiting for a result gets
                        // RESULT_CANCELED unless a code was set earlier.
                        resultCode = -1;
                        finish();
                    }
                }));
    }

    /**
     * 打开充值页面
     *
     * @param title         充值描述
     * @param payTotalAmount 充值总金额
     * @param credits       充值书币
     * @param creditsGift   充值赠送书币
     * @param rechargePlanId 充值项id
     * @param packageId     充值礼包id
     * @param windowId      充值窗口id，如果是充值引导弹窗打开的充值弹窗，弹窗id
     * @param payTypes      支付类型列表
     * @param bindAccount   是否绑定账号
     */
    private void openRechargeActivity(String title, int payTotalAmount, int credits, int creditsGift, long rechargePlanId,
                                      long packageId, int windowId, String payTypes, boolean bindAccount) {
        // Dismissed before RechargeActivity opens; finish dismisses it again if it is still set.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        RechargeActivity.start(this, payTotalAmount, rechargePlanId, packageId, credits, creditsGift, title, windowId, payTypes, bindAccount);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // this.resultCode is the field and the plain name is the parameter. Only request 1000
        // updates the field: 1001 maps to 1, 1002 maps to -1, and any other code keeps the
        // previous value. For every request, the child's code and data are passed on unchanged and
        // the activity finishes.
        if (requestCode == 1000) {
            if (resultCode == 1001) {
                this.resultCode = 1;
            } else if (resultCode == 1002){
                this.resultCode = -1;
            }
        }
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Skips the default back handling and finishes without calling setResult.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null unless the activity was started with a RechargeParam.
        if (rechargeHelper != null) {
            rechargeHelper.release();
        }
    }

    @Override
    public void finish() {
        // Dismissed here as well, so no exit leaves the dialog attached to a finishing activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // A run started with recharge_param has rechargeType null and reports nothing. Example: a
        // back press during a Huawei payment reports 0.
        if (TextUtils.equals(rechargeType, "recharge_list")) {
            PurchaseManager.getInstance().notifyPurchaseResult(resultCode);
        }
        super.finish();
    }
}
