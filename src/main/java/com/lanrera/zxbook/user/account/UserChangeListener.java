/*
 * Listener contract: onUserChanged is handed the User after a change.
 */
package com.lanrera.zxbook.user.account;

/**
 * 处理用户变化
 */
public interface UserChangeListener {
    void onUserChanged(User user);
}
