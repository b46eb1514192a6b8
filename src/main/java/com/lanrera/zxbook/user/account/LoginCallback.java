/*
 * Callback contract reporting a login that failed or was cancelled.
 */
package com.lanrera.zxbook.user.account;

public interface LoginCallback {
    void onFailed();

    void onCancelled();
}
