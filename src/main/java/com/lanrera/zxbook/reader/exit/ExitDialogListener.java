/*
 * Callbacks raised by exit dialog content views: closing the dialog, clicking a tips window, and
 * clicking the recharge button with the chosen pay type.
 */
package com.lanrera.zxbook.reader.exit;

import com.lanrera.zxbook.common.pay.PayType;

public interface ExitDialogListener {
    /**
     * 取消弹框
     */
    void dismiss();

    void onTipsClick(DialogInfo info);

    /**
     * 点击充值福利按钮
     */
    void onRechargeClick(DialogInfo info, PayType payType);
}
