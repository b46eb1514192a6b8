/*
 * Lets a web page trigger SigninManager.refresh() through a no-argument handler method that
 * returns nothing; the private helper only forwards the call.
 */
package com.lanrera.zxbook.hybrid.handler;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.user.signin.SigninManager;

public class SigninRefreshHandler extends BaseUrlHandler {

    @HandlerMethod
    public void refresh() {
        // This Logger.d call passes only a message, with no tag.
        Logger.d("reset signin status");
        refreshSigninStatus();
    }

    private void refreshSigninStatus() {
        SigninManager.getInstance().refresh();
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.SigninRefreshHandler";
    }
}
