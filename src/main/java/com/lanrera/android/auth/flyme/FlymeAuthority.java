/*
 * Sign-in for the Flyme account type, through a single shared instance. authorize checks for the
 * account package and throws either way, so it never returns a code.
 */
package com.lanrera.android.auth.flyme;

import android.app.Activity;

import com.lanrera.android.auth.AuthorityException;
import com.lanrera.android.auth.IAuthority;
import com.lanrera.android.utils.PackageUtil;

/**
 * Flyme account sign-in. It needs the Flyme account service of a Meizu phone, whose OAuth client
 * is not part of this build: where the service is missing (every device here) it fails at once.
 */
public class FlymeAuthority implements IAuthority {
    public static final String AUTH_TYPE = "FlymeAuthority";
    private static final String ACCOUNT_PACKAGE = "com.meizu.account";
    private static final FlymeAuthority INSTANCE = new FlymeAuthority();

    /**
     * clientId and redirectUrl are set from outside and appear only in the failure message.
     */
    private String clientId;
    private String redirectUrl;

    public static FlymeAuthority getInstance() {
        return INSTANCE;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    @Override
    public String getAuthType() {
        return AUTH_TYPE;
    }

    @Override
    public String authorize(Activity activity) throws AuthorityException {
        // The package check only chooses which message the AuthorityException carries.
        if (!PackageUtil.checkInstall(activity, ACCOUNT_PACKAGE)) {
            throw new AuthorityException("Flyme account service is not available");
        }
        throw new AuthorityException("Flyme OAuth client is not available (clientId = " + clientId + ", redirectUrl = " + redirectUrl + ")");
    }
}
