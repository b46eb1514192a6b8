/*
 * Sends welfare visibility changes from SigninManager to the web page as a bare boolean. The
 * instance subscribes when built and unsubscribes on destroy.
 */
package com.lanrera.zxbook.hybrid.event;

import com.lanrera.android.hybrid.event.EventBase;
import com.lanrera.zxbook.user.signin.SigninManager;

/**
 * 福利可见性变化事件
 */
public class WelfareEvent extends EventBase implements SigninManager.VisibilityListener {
    public WelfareEvent() {
        SigninManager.getInstance().addVisibilityListener(this);
    }

    @Override
    public void onDestroy() {
        SigninManager.getInstance().removeVisibilityListener(this);
        super.onDestroy();
    }

    @Override
    public void visible(boolean visible) {
        onEvent(visible);
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.WelfareEvent";
    }
}
