/*
 * Callback for fresh sign-in info; receives null when the current user becomes null.
 */
package com.lanrera.zxbook.user.signin;

public interface SigninInfoListener {
    public void onSigninInfoChanged(SigninInfo signinInfo);
}
