/*
 * Single-method callback that is handed a long id through onMessageDeleted.
 */
package com.lanrera.zxbook.user.feedback;

public interface OnMessageDeletedListener {
    void onMessageDeleted(long id);
}
