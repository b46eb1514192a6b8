/*
 * Each constant carries six values, read only through getters: grant type, authority key, bind
 * user type number, and the login-name, bind-name and icon resource ids. The static support
 * methods answer on each call whether a sign-in is offered.
 */
package com.lanrera.zxbook.common.auth;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.common.BuildFlags;

/**
 * The ways a user can sign in or bind an account. Each names the grant type the account server
 * takes, the key of its authority in AuthorityManager, and how a bind/login row shows it.
 */
public enum AuthType {
    /**
     * The third argument, 1 to 4, is the bind user type sent to the guest award endpoint.
     */
    PHONE("phone", "PhoneAuthority", 1, R.string.zx_phone_login, R.string.zx_phone_bind, R.drawable.zx_ic_auth_phone),
    WX("wechat", "WxAuthority", 2, R.string.zx_wx_login, R.string.zx_wx_bind, R.drawable.zx_ic_auth_wx),
    MZ("flyme", "FlymeAuthority", 3, R.string.zx_mz_login, R.string.zx_mz_bind, R.drawable.zx_ic_auth_mz),
    HW("huawei", "HwAuthority", 4, R.string.zx_hw_login, R.string.zx_hw_bind, R.drawable.zx_ic_auth_hw);

    private final String grantType;
    private final String type;
    private final int bindUserType;
    private final int loginName;
    private final int bindName;
    private final int icon;

    AuthType(String grantType, String type, int bindUserType, int loginName, int bindName, int icon) {
        this.grantType = grantType;
        this.type = type;
        this.bindUserType = bindUserType;
        this.loginName = loginName;
        this.bindName = bindName;
        this.icon = icon;
    }

    public String getGrantType() {
        return grantType;
    }

    /**
     * The key the authority registers under in AuthorityManager.
     */
    public String getType() {
        return type;
    }

    public int getBindUserType() {
        return bindUserType;
    }

    public int getLoginName() {
        return loginName;
    }

    public int getBindName() {
        return bindName;
    }

    public int getIcon() {
        return icon;
    }

    /**
     * Always true, unlike the other two checks.
     */
    public static boolean supportPhone() {
        return true;
    }

    public static boolean supportWechatAuth() {
        // Asks the package manager every time, so the answer follows installs and removals while
        // the app runs.
        return AuthHelper.getInstance().isWechatInstalled(AppUtils.getContext());
    }

    public static boolean supportMZ() {
        // Follows BuildFlags.isMeizu, which is false as shipped.
        return BuildFlags.isMeizu;
    }
}
