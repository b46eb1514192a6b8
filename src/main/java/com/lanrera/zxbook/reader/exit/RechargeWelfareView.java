/*
 * Recharge content for the exit dialog: on top of the base bindings it sets up a WeChat/Alipay
 * radio group, shows the title, and swaps in a chapter summary when the window grants gift
 * chapters. The action button reports a recharge with the selected pay type; close falls back to
 * the base dismiss.
 */
package com.lanrera.zxbook.reader.exit;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.common.pay.PayType;

public class RechargeWelfareView extends ExitViewBase {
    /**
     * Same default as the radio button checked in bindView, so a click before any change uses the
     * visible choice.
     */
    private PayType payType = PayType.supportWechatPay() ? PayType.WX : PayType.ALI;

    @Override
    public int getLayoutId() {
        return R.layout.zx_dialog_reader_exit_recharge_welfare;
    }

    @Override
    public void bindView(View root) {
        super.bindView(root);
        final Context context = root.getContext();
        RadioGroup radioGroup = root.findViewById(R.id.rg_charge);
        radioGroup.setOnCheckedChangeListener(this::onPayTypeChanged);
        // Reads the layout's initial selection after the change listener is attached, since that
        // listener only fires on later changes.
        int checkedId = radioGroup.getCheckedRadioButtonId();
        if (checkedId != View.NO_ID) {
            selectPayType(checkedId);
        }
        View wxpay = root.findViewById(R.id.rb_wechat);
        boolean support = PayType.supportWechatPay();
        wxpay.setVisibility(support ? View.VISIBLE : View.GONE);
        // check runs after the listener is attached, so payType follows this selection; WeChat is
        // hidden when unsupported and Alipay is checked instead.
        radioGroup.check(support ? R.id.rb_wechat : R.id.rb_alipay);

        titleView.setText(dialogInfo.mTitle);
        // The summary is replaced only when gift chapters are nonzero, which needs a parsed
        // recharge package; otherwise the layout's summary text is kept.
        if (dialogInfo.getGiftChapters() != 0) {
            summaryView.setText(String.format(context.getString(R.string.zx_start_chapter2), dialogInfo.mChapterName));
        }
    }

    private void onPayTypeChanged(RadioGroup radioGroup, int id) {
        selectPayType(id);
    }

    /**
     * Any id other than the two radio buttons leaves payType unchanged.
     */
    private void selectPayType(int id) {
        PayType type;
        if (id == R.id.rb_wechat) {
            type = PayType.WX;
        } else if (id == R.id.rb_alipay) {
            type = PayType.ALI;
        } else {
            return;
        }
        payType = type;
    }

    @Override
    protected boolean onButtonClick(View v, ExitDialogListener listener) {
        if (v.getId() == R.id.btn_action) {
            listener.onRechargeClick(dialogInfo, payType);
            return true;
        }
        return false;
    }
}
