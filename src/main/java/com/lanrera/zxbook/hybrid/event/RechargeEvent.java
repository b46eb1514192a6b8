/*
 * Forwards purchase results to the web page. The instance listens on PurchaseManager from
 * construction until destroy, and each result code goes on unchanged to the inherited onEvent.
 */
package com.lanrera.zxbook.hybrid.event;

import com.lanrera.android.hybrid.event.EventBase;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.PurchaseResultListener;

public class RechargeEvent extends EventBase implements PurchaseResultListener {
    public RechargeEvent() {
        PurchaseManager.getInstance().addPurchaseResultListener(this);
    }

    @Override
    public void onDestroy() {
        // Removing the listener keeps PurchaseManager from holding or calling this event after the
        // page closes.
        PurchaseManager.getInstance().removePurchaseResultListener(this);
        super.onDestroy();
    }

    @Override
    public void onResult(int resultCode) {
        onEvent(resultCode);
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.RechargeEvent";
    }
}
