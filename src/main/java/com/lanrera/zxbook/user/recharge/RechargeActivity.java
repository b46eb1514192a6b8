/*
 * A dialog-like page that either lists the allowed pay channels as radio buttons and pays with the
 * checked one, or pays at once when the incoming RechargeParam already names a pay type. Both
 * paths end in recharge, which hands a complete RechargeParam to RechargePresenter. The
 * bind-account follow-up is added only when the bind_account extra is true.
 */
package com.lanrera.zxbook.user.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchActivity;
import com.lanrera.zxbook.common.charge.FirstChargeTipBindAccountActivity;
import com.lanrera.zxbook.common.pay.PayType;
import com.lanrera.zxbook.user.purchase.RechargeParam;
import com.lanrera.zxbook.view.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Pays for one recharge package: either the user picks a channel among the pay types given
 * (request 1000), or the channel is already in the given RechargeParam and payment starts at once.
 * The result goes back as RechargePresenter sets it (1001 paid, 1002 not).
 */
public class RechargeActivity extends ArchActivity {

    private RechargePresenter rechargePresenter;
    private LoadingDialog loadingDialog;
    private RadioGroup payTypeGroup;
    private final List<String> payTypes = new ArrayList<>();

    /**
     * Leaves the pay type null in the param, so initView shows the channel picker; payTypes is a
     * JSON list of channel names.
     */
    public static void start(Activity activity, int payTotalAmount, long rechargePlanId, long packageId, int credits,
                             int creditsGift, String title, int windowId, String payTypes, boolean bindAccount) {
        Intent intent = new Intent(activity, RechargeActivity.class);
        intent.putExtra("param", new RechargeParam(null, null, rechargePlanId, packageId, payTotalAmount, credits, creditsGift, windowId));
        intent.putExtra("title", title);
        intent.putExtra("pay_types", payTypes);
        intent.putExtra("bind_account", bindAccount);
        activity.startActivityForResult(intent, 1000);
    }

    /**
     * A param that already has a pay type skips the picker; the caller chooses the request code.
     */
    public static void start(Activity activity, RechargeParam param, int requestCode) {
        Intent intent = new Intent(activity, RechargeActivity.class);
        intent.putExtra("param", param);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_recharge;
    }

    @Override
    public void initData2(Bundle savedInstanceState) {
        rechargePresenter = new RechargePresenter(this);
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    public void initView() {
        // Read without a check, since both start methods always put a param.
        RechargeParam param = (RechargeParam) getIntent().getSerializableExtra("param");
        // On this path the picker views are never set up, and payTypeGroup stays null.
        if (param.getPayType() != null) {
            recharge(param);
            return;
        }
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tv_amount)).setText(getString(R.string.zx_recharge_pay, param.getPayAmount() / 100f));
        payTypeGroup = findViewById(R.id.rg_pay_type);
        // A null parse leaves payTypes empty: no buttons are added, and a pay tap then finds
        // nothing checked and returns.
        List<String> types = JsonUtil.fromJson(getIntent().getStringExtra("pay_types"), new TypeToken<List<String>>() {
        }.getType());
        if (types != null) {
            payTypes.addAll(types);
        }
        // Buttons are added in list order with the first one checked, so a child's index equals
        // its payTypes index while the group holds only these buttons. generateViewId gives each
        // button a unique id for the group to track. The two known channels get Chinese labels;
        // any other channel shows its raw name.
        for (int i = 0; i < payTypes.size(); i++) {
            RadioButton button = new RadioButton(this);
            button.setId(View.generateViewId());
            button.setText(RechargeItem.ALI.equals(payTypes.get(i)) ? "支付宝支付" : RechargeItem.WX.equals(payTypes.get(i)) ? "微信支付" : payTypes.get(i));
            button.setChecked(i == 0);
            payTypeGroup.addView(button);
        }
        findViewById(R.id.btn_pay).setOnClickListener(v -> onPayClick(param));
        findViewById(R.id.iv_close).setOnClickListener(v -> finish());
    }

    private void onPayClick(RechargeParam planParam) {
        // With no button checked the id is -1, findViewById returns null, and indexOfChild gives
        // -1.
        int checked = payTypeGroup.indexOfChild(payTypeGroup.findViewById(payTypeGroup.getCheckedRadioButtonId()));
        if (checked < 0) {
            return;
        }
        String type = payTypes.get(checked);
        // Copies the plan fields and adds the channel twice, once as a PayType and once as its raw
        // string.
        recharge(new RechargeParam(PayType.from(type), type, planParam.getRechargePlanId(), planParam.getPackageId(),
                planParam.getPayAmount(), planParam.getCredits(), planParam.getCreditsGift(), planParam.getWindowId()));
    }

    /**
     * After a paid recharge from a guest account that asked for it, the bind-account tip opens.
     */
    private void recharge(RechargeParam param) {
        boolean bindAccount = getIntent().getBooleanExtra("bind_account", false);
        rechargePresenter.recharge(param, loadingDialog, true, bindAccount ? this::onRechargedShowBindTip : null);
    }

    private void onRechargedShowBindTip() {
        FirstChargeTipBindAccountActivity.start(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        rechargePresenter.release();
        super.onDestroy();
    }
}
