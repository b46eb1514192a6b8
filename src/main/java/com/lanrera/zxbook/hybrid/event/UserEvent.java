/*
 * Tells the web page when the current user changes. The instance listens on UserManager from
 * construction until destroy.
 */
package com.lanrera.zxbook.hybrid.event;

import com.lanrera.android.hybrid.event.EventBase;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserChangeListener;
import com.lanrera.zxbook.user.account.UserManager;

/**
 * 用户信息变化事件
 */
public class UserEvent extends EventBase implements UserChangeListener {

    public UserEvent() {
        UserManager.getInstance().addUserChangeListener(this);
    }

    @Override
    public void onDestroy() {
        UserManager.getInstance().removeUserChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onUserChanged(User user) {
        // Only the user id is sent. A null user is sent as -1L, so the page checks for -1 rather
        // than for null.
        onEvent(user != null ? user.id : -1L);
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.UserEvent";
    }
}
