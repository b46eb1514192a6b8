/*
 * Forwards the int cash value a web page sends to CashManager.notifyCashChanged unchanged, with no
 * validation and no reply to the page.
 */
package com.lanrera.zxbook.hybrid.handler;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.zxbook.user.account.cash.CashManager;

public class WithdrawalUrlHandler extends BaseUrlHandler {

    @HandlerMethod
    public void onCashChanged(@Parameter("cash") int cash) {
        CashManager.getInstance().notifyCashChanged(cash);
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.hybrid.handler.WithdrawalUrlHandler";
    }
}
