/*
 * Shows a screen where the user types a redemption code, which is cleaned up and sent through
 * DataController.getCashByVoucher. On success, and when the back icon is tapped, the screen
 * returns to the main cash screen via clickWhich.
 */
package com.mirenor.client.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mirenor.client.R;
import com.mirenor.client.callback.AllViewClickCallback;
import com.mirenor.client.controller.DataController;
import com.mirenor.client.utils.Constant;
import com.mirenor.client.utils.UiUtils;
import com.obmevel.android.common.async.Implementable;
import com.obmevel.android.common.log.LOG;

public class ExchangeRewardView extends BasicView {

	private static final String TAG = "ExchangeRewardView";

	public ExchangeRewardView(Activity act, AllViewClickCallback callback) {
		super(act, callback);
	}

	public void initView(ViewGroup contentLayout) {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.view_exchange_reward, null);

		ImageView ibBack = (ImageView) view.findViewById(R.id.view_img_back);
		ibBack.setOnClickListener(v -> clickWhich(Constant.CLICK_WHICH_VIEW.VIEW_CLICK_MAIN_CASH));
		Button btnConfirmExchange = (Button) view.findViewById(R.id.btn_sure_get);
		btnConfirmExchange.setOnClickListener(v -> {
			// The field is read at click time, so the code sent is whatever was typed when the
			// button was pressed.
			EditText etExchangeCode = (EditText) view.findViewById(R.id.et_exchange_reward);
			String exchangeCode = etExchangeCode.getText().toString();
			if (TextUtils.isEmpty(exchangeCode)) {
				showToast("请输入正确的兑换码");
				return;
			}

			// Removes spaces inside the code, then trims other leading and trailing whitespace.
			// For example, " AB 12 " becomes "AB12". Input of "   " passes the first check but
			// becomes empty here and is rejected.
			exchangeCode = exchangeCode.replace(" ", "").trim();
			if (TextUtils.isEmpty(exchangeCode)) {
				showToast("请输入正确的兑换码");
				return;
			}
			exchangeByVoucher(exchangeCode);
		});

		contentLayout.removeAllViews();
		contentLayout.addView(view);
	}

	private void exchangeByVoucher(String voucher) {
		DataController.getInstance().getCashByVoucher(mActivity, voucher, new DataController.DataCallback<String>() {
			@Override
			public void onSuccess(String result) {
				UiUtils.runOnUiThread(mActivity, new Implementable("getCashByVoucher") {
					@Override
					protected void implement() {
						clickWhich(Constant.CLICK_WHICH_VIEW.VIEW_CLICK_MAIN_CASH);
					}
				});
			}

			// A failure is only logged. No toast is shown and the screen stays as it is.
			@Override
			public void onError(Exception e) {
				LOG.e(TAG, "get cash by voucher failed: " + e);
			}
		});
	}
}
