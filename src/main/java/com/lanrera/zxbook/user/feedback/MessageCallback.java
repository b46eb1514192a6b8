/*
 * Single-method callback that receives one FeedbackMessage through onMessage.
 */
package com.lanrera.zxbook.user.feedback;

public interface MessageCallback {
    void onMessage(FeedbackMessage message);
}
