/*
 * Eager singleton whose init adds three authorities to AuthorityManager.
 */
package com.lanrera.zxbook.common.auth;

import android.app.Application;

import com.lanrera.android.auth.AuthorityManager;
import com.lanrera.android.auth.flyme.FlymeAuthority;
import com.lanrera.android.auth.wx.WxAuthority;
import com.lanrera.zxbook.user.account.phone.PhoneAuthority;

/**
 * Registers the authorities the login types use.
 */
public class AuthInitializer {
    private static final AuthInitializer instance = new AuthInitializer();

    public static AuthInitializer getInstance() {
        return instance;
    }

    private AuthInitializer() {
    }

    /**
     * Must run before AuthHelper.authorize, which finds an authority by its AuthType key; the
     * Application argument is unused.
     */
    public void init(Application app) {
        AuthorityManager.getInstance().addAuthority(PhoneAuthority.getInstance());
        AuthorityManager.getInstance().addAuthority(WxAuthority.getInstance());
        AuthorityManager.getInstance().addAuthority(FlymeAuthority.getInstance());
    }
}
