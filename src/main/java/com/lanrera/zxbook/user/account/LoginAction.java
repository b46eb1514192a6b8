package com.lanrera.zxbook.user.account;

/**
 * 触发入口：登录 / 切换账号
 */
public enum LoginAction {
    /**
     * The name() is what is passed as the login_action intent extra.
     */
    LOGIN,              // 登录
    SWITCH_ACCOUNT      // 切换
}
