/*
 * Contract for an authorization handler, registered and looked up by its auth type.
 */
package com.lanrera.android.auth;

import android.app.Activity;

/**
 * 可以通过实现该接口进行自定义的权限授权。
 */
public interface IAuthority {

    String authorize(Activity activity) throws AuthorityException;

    String getAuthType();

}
