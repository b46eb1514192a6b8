/*
 * Builds a form for entering a payment account and a name, used either for first-time setup or for
 * editing. After a successful save, and when the back icon is tapped, it navigates to the get-cash
 * screen through clickWhich.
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
import android.widget.TextView;

import com.mirenor.client.R;
import com.mirenor.client.callback.AllViewClickCallback;
import com.mirenor.client.controller.DataController;
import com.mirenor.client.utils.Constant;
import com.mirenor.client.utils.UiUtils;
import com.obmevel.android.common.async.Implementable;

public class EditAccountView extends BasicView {

	public EditAccountView(Activity act, AllViewClickCallback callback) {
		super(act, callback);
	}

	public void initView(ViewGroup contentLayout, boolean isEdt) {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.view_setting_ali_account, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		// When not editing, the title is replaced with the setup text. Otherwise the title from
		// the layout stays.
		if (!isEdt) {
			tvTitle.setText("设置账号");
		}
		ImageView ivBack = (ImageView) view.findViewById(R.id.view_coin_back);
		ivBack.setOnClickListener(v -> clickWhich(Constant.CLICK_WHICH_VIEW.VIEW_CLICK_GET_CASH));

		final EditText etAccount = (EditText) view.findViewById(R.id.et_ali_account);
		final EditText etName = (EditText) view.findViewById(R.id.et_ali_name);
		Button btnSure = (Button) view.findViewById(R.id.btn_sure_get_cash);
		btnSure.setOnClickListener(v -> {
			// Both fields must be non-empty. Whitespace-only input passes this check, because
			// TextUtils.isEmpty only tests for null or length zero.
			if (TextUtils.isEmpty(etAccount.getText()) || TextUtils.isEmpty(etName.getText())) {
				showToast("请正确输入账号信息");
				return;
			}

			// The name goes first and the account second, matching updateUserInfo's parameter
			// order rather than the order in which the fields were looked up above.
			updateUserInfo(etName.getText().toString(), etAccount.getText().toString());
		});

		contentLayout.removeAllViews();
		contentLayout.addView(view);
	}


	/**
	 * Only success navigates away. An error shows the exception text as a toast and leaves the
	 * form in place so the user can retry.
	 */
	private void updateUserInfo(String name, String ali_account) {
		DataController.getInstance().updateUserInfo(mActivity, name, ali_account, new DataController.DataCallback<String>() {
			@Override
			public void onSuccess(String result) {
				UiUtils.runOnUiThread(mActivity, new Implementable("updateUserInfo") {
					@Override
					protected void implement() {
						clickWhich(Constant.CLICK_WHICH_VIEW.VIEW_CLICK_GET_CASH);
					}
				});
			}

			@Override
			public void onError(Exception e) {
				showToast("" + e);
			}
		});
	}
}
