/*
 * Keeps one process-wide registry that maps an auth type to its IAuthority, and runs each
 * authorization through the handler registered for the requested type.
 */
package com.lanrera.android.auth;

import android.app.Activity;

import com.lanrera.android.logger.Logger;

import java.util.HashMap;
import java.util.Map;

public class AuthorityManager {

    private static final String TAG = "AuthorityManager";

    private static final AuthorityManager mInstance = new AuthorityManager();

    public static AuthorityManager getInstance() {
        return mInstance;
    }

    private Map<String, IAuthority> mHandlers = new HashMap<String, IAuthority>();

    private AuthorityManager() {

    }

    public void addAuthority(IAuthority authority) {
        // A later authority with the same type replaces the earlier one.
        mHandlers.put(authority.getAuthType(), authority);
    }

    /**
     * Synchronized, so only one authorization runs at a time; an unregistered type throws
     * AuthorityException.
     */
    public synchronized String authorize(Activity activity, String authType) throws AuthorityException {
        Logger.d(TAG, "authorize: authType = " + authType);
        IAuthority authority = mHandlers.get(authType);
        if (authority == null) {
            throw new AuthorityException("authority == null");
        }

        return authority.authorize(activity);
    }

}
