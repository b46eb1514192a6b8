/*
 * Marks a binding option as belonging to the charge prompt, so it is drawn by the charge-prompt
 * holder; the auth type goes straight to the parent item.
 */
package com.lanrera.zxbook.common.charge;

import com.lanrera.zxbook.common.account.BindAccountActivity;
import com.lanrera.zxbook.common.auth.AuthType;

/**
 * 支付确认页面第三方登录
 */
public class ChargeTipBindItem extends BindAccountActivity.BindAccountItem {

    public ChargeTipBindItem(AuthType type) {
        super(type);
    }
}
