/*
 * Callback that is handed a feedback id and a boolean status through onStatusChanged.
 */
package com.lanrera.zxbook.user.feedback;

public interface OnStatusChangedListener {
    void onStatusChanged(long feedbackId, boolean status);
}
