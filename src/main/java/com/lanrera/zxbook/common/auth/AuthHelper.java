/*
 * Eager singleton. authorize looks up the activity registered with AuthManager and hands it, with
 * the auth type's key, to AuthorityManager. refreshToken posts the refresh token and clientId to
 * AuthService on FUSER_HOST, and turns every failure into null.
 */
package com.lanrera.zxbook.common.auth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lanrera.android.auth.AuthorityException;
import com.lanrera.android.auth.AuthorityManager;
import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.config.Config;

/**
 * Runs an authority for an auth type on the activity AuthManager holds, and refreshes tokens with
 * the account server.
 */
public class AuthHelper {
    private static final String TAG = "AuthHelper";
    private static final AuthHelper instance = new AuthHelper();

    /**
     * Set from outside through setClientId; refreshToken sends whatever value is here, null
     * included.
     */
    private String clientId;

    public static AuthHelper getInstance() {
        return instance;
    }

    private AuthHelper() {
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * Blocking: returns what the authority answers (a code, or for the phone the token JSON).
     */
    public String authorize(AuthType authType) throws AuthorityException {
        Activity activity = AuthManager.getInstance().getActivity();
        if (activity == null) {
            // The activity is held weakly, so it can be gone even after registration; in that case
            // this throws before any authority runs.
            throw new AuthorityException("activity == null");
        }
        return AuthorityManager.getInstance().authorize(activity, authType.getType());
    }

    /**
     * Returns null when there is no refresh token or the server refuses it.
     */
    public AuthEntity refreshToken(String refreshToken) {
        if (TextUtils.isEmpty(refreshToken)) {
            return null;
        }
        try {
            // This is a blocking network call, so callers must run refreshToken off the main
            // thread.
            HttpResultBean<AuthEntity> bean = ApiServiceFactory.getInstance().create(AuthService.class)
                    .refreshToken(Config.FUSER_HOST.getValue(), clientId, refreshToken);
            // A server refusal and a thrown exception both end as null, so callers cannot tell
            // them apart.
            return bean.isSuccess() ? bean.getValue() : null;
        } catch (Exception e) {
            Logger.e(TAG, "refreshToken: ", e);
            return null;
        }
    }

    public boolean isWechatInstalled(Context context) {
        try {
            // Flag 0 asks only whether the named package exists; NameNotFoundException means it is
            // not installed.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
