/*
 * Builds the recharge screen's list of pay channels and list of recharge plans, and starts a
 * purchase for the chosen plan, reporting results back through the contract view. Vivo and Huawei
 * builds get one fixed channel; other builds ask the server for pay types and filter and preselect
 * them by which apps are installed. Every network or purchase subscription goes into one
 * CompositeDisposable, so release() cancels all of them when the screen goes away. Server failures
 * are thrown inside the success consumers so that RxJava routes them to the matching error
 * handler.
 */
package com.lanrera.zxbook.user.recharge;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.PackageUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.pay.PayType;
import com.lanrera.zxbook.user.account.UserService;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.RechargeParam;
import com.lanrera.zxbook.view.widget.LoadingDialog;
import com.lanrera.zxbook.view.widget.LoadingTransformer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargePlanPresenter extends RechargePlanContract.Presenter {

    /**
     * Shared by every request this presenter starts; once release() has disposed it, any
     * subscription added later is disposed straight away.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public RechargePlanPresenter(RechargePlanContract.RechargeView view) {
        super(view);
    }

    @Override
    void loadPayChannels() {
        List<RechargeItem> channels = new ArrayList<>();
        // Store builds skip the server and offer one channel that is already checked and marked
        // installed, so the user has nothing to choose.
        if (BuildFlags.isVivo) {
            channels.add(new RechargeItem("vivo_pay", R.drawable.zx_ic_vivo_pay, "vivo支付", "vivo", true, true, ""));
            view.showPayChannels(channels);
        } else if (BuildFlags.isHuawei) {
            channels.add(new RechargeItem("huawei_pay", R.drawable.zx_ic_huaweipay, "华为支付", "华为", true, true, ""));
            view.showPayChannels(channels);
        } else {
            fetchPayTypes();
        }
    }

    void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    private void fetchPayTypes() {
        addDisposable(ApiServiceFactory.getInstance()
                .create(UserService.class)
                .getPayType()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPayTypesLoaded, this::onPayTypesError));
    }

    private void onPayTypesLoaded(HttpResultBean resultBean) throws Exception {
        Logger.d("RechargePlanPresenter", "accept() called with: resultBean = [" + resultBean + "]");
        // Throwing here makes RxJava dispose the subscription and call onPayTypesError, so a
        // failed, null or empty result toasts and closes the page.
        if (!resultBean.isSuccess() || resultBean.getValue() == null || ((List) resultBean.getValue()).isEmpty()) {
            throw new Exception(resultBean.getMessage());
        }

        List<String> value = (List<String>) resultBean.getValue();
        //2.根据类型和包是否安装，构建出充值渠道信息
        List<RechargeItem> channels = new ArrayList<>();
        for (String type : value) {
            Context context = view.getContext();
            String name = "";
            String pay = "";
            int icon = -1;
            boolean checked = false;
            boolean installed = false;
            String packageName = "";
            // Types other than the two cases are still added, with icon -1, an empty name and
            // checked false.
            switch (type) {
                case "wxpay":
                    // When wechat pay isn't supported, `continue` drops the wxpay entry
                    // completely.
                    if (!PayType.supportWechatPay()) {
                        continue;
                    }
                    pay = "微信";
                    icon = R.drawable.zx_ic_wechatpay;
                    installed = PackageUtil.checkInstall(context, "com.tencent.mm");
                    // wxpay is preselected if its app is installed, or if the alipay app isn't.
                    // With both installed, wxpay is checked; with neither installed, wxpay is
                    // still checked.
                    checked = installed || !PackageUtil.checkInstall(context, "com.eg.android.AlipayGphone");
                    name = "微信支付";
                    packageName = "com.tencent.mm";
                    break;
                case "alipay":
                    pay = "支付宝";
                    icon = R.drawable.zx_ic_alipay;
                    installed = PackageUtil.checkInstall(context, "com.eg.android.AlipayGphone");
                    // alipay is preselected when wechat pay is unsupported, or when only the
                    // alipay app is installed. Together with the wxpay rule, at most one of the
                    // two starts checked.
                    checked = !PayType.supportWechatPay() || (installed && !PackageUtil.checkInstall(context, "com.tencent.mm"));
                    name = "支付宝支付";
                    packageName = "com.eg.android.AlipayGphone";
                    break;
                default:
                    break;
            }
            channels.add(new RechargeItem(type, icon, name, pay, checked, installed, packageName));
        }
        //3.恢复用户上次充值的支付渠道
        String lastPayType = PurchaseManager.getInstance().getLastPayType();
        // Applies only if the server still offers the last used type. Every channel is then
        // re-marked so that only the matching type stays checked, replacing the install-based
        // default.
        if (value.contains(lastPayType)) {
            for (RechargeItem channel : channels) {
                channel.checked = TextUtils.equals(lastPayType, channel.type);
            }
        }
        view.showPayChannels(channels);
    }

    private void onPayTypesError(Throwable throwable) throws Exception {
        Logger.e("RechargePlanPresenter", "init data exception : " + throwable);
        ToastUtil.showShort("支付失败");
        view.finish();
    }

    @Override
    void startRecharge(RechargeItem rechargeItem, RechargePlanItem currentRechargePlan, int entrance) {
        Logger.i("RechargePlanPresenter", "recharge() called with: rechargeItem = [" + new Gson().toJson(rechargeItem) + "]");
        // With no plan selected the user only gets a toast, and no purchase starts.
        if (currentRechargePlan == null) {
            ToastUtil.showShort("请选择充值方案");
            Logger.i("RechargePlanPresenter", "currentRechargePlan == null");
            return;
        }
        PayType payType;
        // Store builds always use their own PayType whatever the item says; other builds map the
        // channel's type string.
        if (BuildFlags.isVivo) {
            payType = PayType.VIVO;
        } else if (BuildFlags.isHuawei) {
            payType = PayType.HW;
        } else {
            payType = PayType.from(rechargeItem.type);
        }
        long planId = currentRechargePlan.planId;
        long originalAmount = currentRechargePlan.id;
        int payAmount = currentRechargePlan.price;
        int credits = currentRechargePlan.coins;
        int creditsGift = currentRechargePlan.gift;
        RechargeParam param = new RechargeParam(payType, rechargeItem.type, planId, originalAmount, payAmount, credits, creditsGift, 0, entrance);
        // The loading dialog is supplied lazily through buildLoadingDialog and is shown for as
        // long as the recharge runs.
        addDisposable(PurchaseManager.getInstance().recharge(param)
                .compose(new LoadingTransformer<>(this::buildLoadingDialog, 0L))
                .subscribe(aBoolean -> onRechargeSuccess(payType, param, aBoolean), throwable -> onRechargeError(payType, throwable)));
    }

    private LoadingTransformer.LoadingView buildLoadingDialog() {
        return new LoadingDialog(view.getContext(), view.getContext().getString(R.string.zx_loading_to_load));
    }

    /**
     * Records a success event, returns result code 1001 with the paid amount and credits, closes
     * the page, then tells PurchaseManager the result was 1.
     */
    private void onRechargeSuccess(PayType payType, RechargeParam param, Boolean aBoolean) throws Exception {
        Logger.d("RechargePlanPresenter", "recharge success");
        Map<String, String> data = new HashMap<>();
        data.put("pay_type", payType.toString());
        StatsUtils.dispatchEvent("recharge_success", "recharge_dialog", data);
        Intent data1 = new Intent();
        data1.putExtra("payAmount", param.getPayAmount());
        data1.putExtra("credits", param.getCredits());
        data1.putExtra("creditsGift", param.getCreditsGift());
        view.setResult(1001, data1);
        view.finishPage();
        PurchaseManager.getInstance().notifyPurchaseResult(1);
    }

    /**
     * Unlike success, this sets result 1002 but leaves the page open, so the user can try again.
     */
    private void onRechargeError(PayType payType, Throwable throwable) throws Exception {
        Logger.e("RechargePlanPresenter", "recharge exception : " + throwable);
        Map<String, String> data = new HashMap<>();
        data.put("error_message", throwable.getMessage());
        data.put("pay_type", payType.toString());
        StatsUtils.dispatchEvent("recharge_error", "recharge_dialog", data);
        // The server's own text is shown only for RechargeOrderException with a non-empty message;
        // any other failure gets the generic toast.
        if (throwable instanceof RechargeOrderException && !TextUtils.isEmpty(throwable.getMessage())) {
            ToastUtil.showShort(throwable.getMessage());
        } else {
            ToastUtil.showShort("支付失败");
        }
        view.setResult(1002, null);
    }

    @Override
    void loadRechargePlans() {
        Observable<HttpResultBean<RechargePlanBean>> observable;
        // Huawei builds use their own plan endpoint; both are called with 0.
        if (BuildFlags.isHuawei) {
            observable = ApiServiceFactory.getInstance()
                    .create(UserService.class)
                    .getRechargePlanHuawei(0);
        } else {
            observable = ApiServiceFactory.getInstance()
                    .create(UserService.class)
                    .getRechargePlan(0);
        }
        addDisposable(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRechargePlansLoaded, this::onRechargePlansError));
    }

    private void onRechargePlansLoaded(HttpResultBean<RechargePlanBean> resultBean) throws Exception {
        // An unsuccessful response is thrown so that onRechargePlansError handles it; the plan
        // list is then not updated.
        if (!resultBean.isSuccess()) {
            throw new Exception(resultBean.getMessage());
        }
        RechargePlanBean resultBeanValue = resultBean.getValue();
        showRechargePlans(resultBeanValue);
    }

    private void onRechargePlansError(Throwable throwable) throws Exception {
        view.hideLoading();
        Logger.e("RechargePlanPresenter", "init data exception : " + throwable);
    }

    /**
     * Special packages are listed first and flagged true, followed by basic packages flagged
     * false. A null bean shows an empty list and saves no gift coins.
     */
    private void showRechargePlans(RechargePlanBean resultBeanValue) {
        List<RechargePlanItem> items = new ArrayList<>();
        if (resultBeanValue != null) {
            int giftCoins = 0;
            List<RechargePlanBean.PackagesBean> specialPackages = resultBeanValue.specialPackages;
            if (specialPackages != null) {
                for (RechargePlanBean.PackagesBean item : specialPackages) {
                    RechargePlanItem rechargePlanItem = new RechargePlanItem(item.id, item.planId, item.money, item.credits, item.creditsGift, item.giftTip, true, item.title, item.rechargeCouponVos);
                    items.add(rechargePlanItem);
                    // Tracks the largest gift across both lists. For example, gifts of 50, 0 and
                    // 100 save 100.
                    giftCoins = Math.max(item.creditsGift, giftCoins);
                }
            }
            List<RechargePlanBean.PackagesBean> basicPackages = resultBeanValue.basicPackages;
            if (basicPackages != null) {
                for (RechargePlanBean.PackagesBean item : basicPackages) {
                    RechargePlanItem rechargePlanItem = new RechargePlanItem(item.id, item.planId, item.money, item.credits, item.creditsGift, item.giftTip, false, item.title, item.rechargeCouponVos);
                    items.add(rechargePlanItem);
                    giftCoins = Math.max(item.creditsGift, giftCoins);
                }
            }
            // Saved before the view is updated, so PurchaseManager holds the new maximum by the
            // time the plans are shown.
            PurchaseManager.getInstance().saveGiftCoins(giftCoins);
            //默认选中列表第一个
            items.get(0).selected = true;
        }

        view.showRechargePlanItems(items);
    }

    public void release() {
        disposables.dispose();
    }
}
