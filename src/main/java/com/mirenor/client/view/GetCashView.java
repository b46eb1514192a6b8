/*
 * Builds the cash-out screen. initView resets the chosen amount and starts two asynchronous
 * requests, one for the cash totals and one for the saved payment account. It then wires three
 * amount options and a confirm button, and swaps the layout into the container. The amount options
 * and the confirm handler share current_get_cash_count, and the confirm handler also depends on
 * mUserInfo, which only the user-info callback sets. A cash-out request is sent only after an
 * amount is picked and an account with both fields has loaded. Success returns to the main view;
 * failure shows a toast.
 */
package com.mirenor.client.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirenor.client.R;
import com.mirenor.client.bean.info.RewardInfo;
import com.mirenor.client.bean.info.UserInfo;
import com.mirenor.client.callback.AllViewClickCallback;
import com.mirenor.client.controller.DataController;
import com.mirenor.client.utils.Constant;
import com.mirenor.client.utils.UiUtils;
import com.obmevel.android.common.async.Implementable;
import com.obmevel.android.common.log.LOG;

public class GetCashView extends BasicView {

    private static final String TAG = "GetCashView";

    /**
     * Holds the amount chosen with the option buttons. Zero means nothing has been chosen yet,
     * which makes the confirm button refuse.
     */
    private int current_get_cash_count;
    private TextView tv_cash_self_1, tv_cash_self_2, tv_cash_self_3;
    /**
     * Stays null until a user-info reply with a non-empty zfbAccount arrives.
     */
    private UserInfo mUserInfo;

    public GetCashView(Activity act, AllViewClickCallback callback) {
        super(act, callback);
    }

    public void initView(ViewGroup contentLayout) {
        // Reset on every build, so a selection from an earlier visit cannot be submitted without
        // being chosen again.
        current_get_cash_count = 0;
        View view = LayoutInflater.from(mActivity).inflate(R.layout.view_cash_to_self, null);

        ImageView ivBack = (ImageView) view.findViewById(R.id.view_coin_back);
        ivBack.setOnClickListener(v -> clickWhich(Constant.CLICK_WHICH_VIEW.VIEW_CLICK_MAIN_CASH));

        Button btnBackToMain = (Button) view.findViewById(R.id.btn_back_to_man_view);
        btnBackToMain.setOnClickListener(v -> backToMain());

        final TextView tvSettingAccount = (TextView) view.findViewById(R.id.tv_setting_ali_pay);
        // This TextView also displays the account. Once user info loads its text becomes the
        // account, but tapping it still opens the edit screen.
        tvSettingAccount.setOnClickListener(v -> clickWhich(Constant.CLICK_WHICH_VIEW.VIEW_CLICK_EDIT_ACCOUNT));

        final TextView tvTotalCash = (TextView) view.findViewById(R.id.tv_cash_total);
        final TextView tvRemainCash = (TextView) view.findViewById(R.id.tv_cash_remain);
        DataController.getInstance().loadRewardResult(mActivity, new DataController.DataCallback<RewardInfo>() {
            @Override
            public void onSuccess(final RewardInfo info) {
                UiUtils.runOnUiThread(mActivity, new Implementable("loadRewardResult") {
                    @Override
                    protected void implement() {
                        setViewText(tvRemainCash, info.remainCash + "元");
                        setViewText(tvTotalCash, info.cashSum + "元");
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                LOG.e(TAG, "load reward result: " + e);
            }
        });
        DataController.getInstance().queryUserInfo(mActivity, new DataController.DataCallback<UserInfo>() {
            @Override
            public void onSuccess(final UserInfo info) {
                UiUtils.runOnUiThread(mActivity, new Implementable("queryUserInfo") {
                    @Override
                    protected void implement() {
                        // An empty account leaves both the prompt text and mUserInfo unchanged, so
                        // the confirm button keeps asking for account details.
                        if (TextUtils.isEmpty(info.zfbAccount) == false) {
                            setViewText(tvSettingAccount, info.zfbAccount);
                            mUserInfo = info;
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                LOG.e(TAG, "query user info result: " + e);
            }
        });

        final Button btnConfirmGetCash = (Button) view.findViewById(R.id.btn_get_cash_to_self);
        btnConfirmGetCash.setOnClickListener(v -> {
            // The checks run in order: amount, then loaded user info, then both account and
            // display name present. The first check that fails shows its toast and stops the
            // handler.
            if (current_get_cash_count <= 0) {
                showToast("请选择提现金额");
                return;
            }

            if (mUserInfo == null) {
                showToast("请完善支付宝账号信息");
                return;
            }
            if (TextUtils.isEmpty(mUserInfo.zfbAccount) || TextUtils.isEmpty(mUserInfo.displayName)) {
                showToast("请完善支付宝账号信息");
                return;
            }

            DataController.getInstance().reqCashOut(mActivity, current_get_cash_count, new DataController.DataCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    UiUtils.runOnUiThread(mActivity, new Implementable("reqCashOut") {
                        @Override
                        protected void implement() {
                            backToMain();
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    LOG.e(TAG, "cash out result: " + e);
                    UiUtils.runOnUiThread(mActivity, new Implementable("reqCashOutError") {
                        @Override
                        protected void implement() {
                            showToast("提现失败，请稍后重试");
                        }
                    });
                }
            });

        });

        tv_cash_self_1 = (TextView) view.findViewById(R.id.tv_cash_self_1);
        tv_cash_self_2 = (TextView) view.findViewById(R.id.tv_cash_self_2);
        tv_cash_self_3 = (TextView) view.findViewById(R.id.tv_cash_self_3);

        // Each option carries a fixed tag that setTvChecked maps to an amount. The listeners read
        // the tag back from the clicked view, so all three handlers share one code path.
        tv_cash_self_1.setTag(1001);
        tv_cash_self_2.setTag(1002);
        tv_cash_self_3.setTag(1003);

        tv_cash_self_1.setOnClickListener(v -> setTvChecked((int) v.getTag()));
        tv_cash_self_2.setOnClickListener(v -> setTvChecked((int) v.getTag()));
        tv_cash_self_3.setOnClickListener(v -> setTvChecked((int) v.getTag()));

        contentLayout.removeAllViews();
        contentLayout.addView(view);
    }

    /**
     * All three options are first reset to the unchecked background, then only the tapped one is
     * highlighted, so at most one looks selected. For example, tag 1002 sets the amount to 150 and
     * highlights the second option. Any other tag leaves all three unchecked and the amount
     * unchanged.
     */
    private void setTvChecked(int tag) {
        tv_cash_self_1.setBackgroundResource(R.drawable.bk_border_ali_get_cash);
        tv_cash_self_2.setBackgroundResource(R.drawable.bk_border_ali_get_cash);
        tv_cash_self_3.setBackgroundResource(R.drawable.bk_border_ali_get_cash);

        switch (tag) {
            case 1001:
                current_get_cash_count = 100;
                tv_cash_self_1.setBackgroundResource(R.drawable.bk_border_ali_get_cash_checked);
                break;
            case 1002:
                current_get_cash_count = 150;
                tv_cash_self_2.setBackgroundResource(R.drawable.bk_border_ali_get_cash_checked);
                break;
            case 1003:
                current_get_cash_count = 200;
                tv_cash_self_3.setBackgroundResource(R.drawable.bk_border_ali_get_cash_checked);
                break;
        }
    }
}
