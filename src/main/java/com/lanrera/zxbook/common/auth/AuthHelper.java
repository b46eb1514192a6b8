package com.lanrera.zxbook.common.auth;

import android.app.Activity;
import android.content.Context;

import com.lanrera.android.auth.AuthorityException;
import com.lanrera.android.auth.AuthorityManager;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.PackageUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.config.Config;

/**
 * Device-side sign-in: runs the authority of an AuthType on the host activity, and refreshes the
 * account server's access token.
 */
public class AuthHelper {
    private static final String TAG = "AuthHelper";
    private static final AuthHelper instance = new AuthHelper();

    private String clientId;

    public static AuthHelper getInstance() {
        return instance;
    }

    /** The app's client id on the account server. */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Blocking; must not run on the main thread. Returns what the authority hands back (a code or
     * token; for the phone, the token entity as JSON).
     */
    public String authorize2(AuthType authType) throws AuthorityException {
        Activity activity = AuthManager.getInstance().getHostActivity();
        if (activity == null) {
            throw new AuthorityException("no activity to authorize on");
        }
        return AuthorityManager.getInstance().authorize(activity, authType.getAuthorityType());
    }

    /** Blocking. Null when the refresh fails. */
    public AuthEntity refreshToken2(String refreshToken) {
        try {
            HttpResultBean<AuthEntity> result = ApiServiceFactory.getInstance().create(AuthService.class)
                    .refreshToken(Config.FUSER_HOST.getValue(), clientId, refreshToken);
            return result.isSuccess() ? result.getValue() : null;
        } catch (Exception e) {
            Logger.e(TAG, "refreshToken", e);
            return null;
        }
    }

    public boolean isWechatInstalled(Context context) {
        return PackageUtil.checkInstall(context, "com.tencent.mm");
    }
}
