/*
 * Receives the int code given to PurchaseManager.notifyPurchaseResult.
 */
package com.lanrera.zxbook.user.purchase;

public interface PurchaseResultListener {
    void onResult(int result);
}
