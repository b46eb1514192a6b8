package com.lanrera.zxbook.common.auth;

import com.lanrera.android.auth.flyme.FlymeAuthority;
import com.lanrera.android.auth.wx.WxAuthority;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.PackageUtil;

/**
 * The ways to sign in: each names its grant type on the account server, the authority that
 * performs it on the device, the user type a guest binding reports and the name the login page
 * shows.
 */
public enum AuthType {
    PHONE("phone", "PhoneAuthority", 1, "手机号登录"),
    WX("wechat", WxAuthority.AUTH_TYPE, 2, "微信登录"),
    MZ("flyme", FlymeAuthority.AUTH_TYPE, 3, "Flyme账号登录"),
    HW("huawei", "HwAuthority", 4, "华为账号登录");

    private final String grantType;
    private final String authorityType;
    private final int bindUserType;
    private final String loginName;

    AuthType(String grantType, String authorityType, int bindUserType, String loginName) {
        this.grantType = grantType;
        this.authorityType = authorityType;
        this.bindUserType = bindUserType;
        this.loginName = loginName;
    }

    public String getGrantType() {
        return grantType;
    }

    public String getAuthorityType() {
        return authorityType;
    }

    public int getBindUserType() {
        return bindUserType;
    }

    public String getLoginName() {
        return loginName;
    }

    public static boolean supportPhone() {
        return true;
    }

    /** WeChat sign-in needs the WeChat app on the device. */
    public static boolean supportWechatAuth() {
        return AuthHelper.getInstance().isWechatInstalled(AppUtils.getContext());
    }

    /** Flyme sign-in needs the Flyme account app on the device. */
    public static boolean supportMZ() {
        return PackageUtil.checkInstall(AppUtils.getContext(), "com.meizu.account");
    }
}
