/*
 * Single-method callback that receives one FeedbackWithdrawBean through onWithdraw.
 */
package com.lanrera.zxbook.user.feedback;

public interface WithdrawCallback {
    void onWithdraw(FeedbackWithdrawBean bean);
}
