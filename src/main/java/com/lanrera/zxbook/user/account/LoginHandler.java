/*
 * Turns an activity-based login into a blocking call. waitForLogin starts the login screen and
 * parks the caller on a shared lock. It stays there until one of the three result callbacks stores
 * a LoginResult, clears the waiting flag and wakes all waiters.
 */
package com.lanrera.zxbook.user.account;

import android.content.Context;

import com.lanrera.android.logger.Logger;

public class LoginHandler {

    private final Object lock = new Object();
    private volatile boolean waiting = false;

    /**
     * Holds the latest result, which waiters read after the flag clears.
     */
    LoginResult loginResult;

    LoginResult waitForLogin(Context context, LoginAction action) throws LoginException {
        synchronized (lock) {
            // Only the first concurrent caller launches the screen; later callers join the same
            // wait and receive the same result object.
            if (!waiting) {
                waiting = true;
                LoginBlankActivity.start(context, action);
            }

            // Looping on the flag guards against spurious wakeups, and wait releases the lock so
            // the callbacks can enter and set the result.
            while (waiting) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // An interrupt ends this caller's wait as a LoginException.
                    throw new LoginException(e);
                }
            }

            return loginResult;
        }
    }

    public void onLoginSuccess(User user, String loginType) {
        synchronized (lock) {
            Logger.d("LoginHandler", "onLoginSuccess --- ");
            waiting = false;
            loginResult = LoginResult.createSuccess(user, loginType);
            lock.notifyAll();
        }
    }

    public void onLoginFailed() {
        synchronized (lock) {
            Logger.d("LoginHandler", "onLoginFailed --- ");
            waiting = false;
            loginResult = LoginResult.createFailed();
            lock.notifyAll();
        }
    }

    public void onLoginCancel() {
        synchronized (lock) {
            Logger.d("LoginHandler", "onLoginCancel --- ");
            waiting = false;
            loginResult = LoginResult.createCancelled();
            lock.notifyAll();
        }
    }

    /**
     * Result codes: 1 is success and carries the user plus the login type in info, 2 is failed, 3
     * is cancelled.
     */
    public static class LoginResult {
        public static LoginResult createCancelled() {
            LoginResult loginResult = new LoginResult();
            loginResult.resultCode = 3;
            return loginResult;
        }

        public static LoginResult createFailed() {
            LoginResult loginResult = new LoginResult();
            loginResult.resultCode = 2;
            return loginResult;
        }

        public static LoginResult createSuccess(User user, String loginType) {
            LoginResult loginResult = new LoginResult();
            loginResult.resultCode = 1;
            loginResult.user = user;
            loginResult.info = loginType;
            return loginResult;
        }

        int resultCode;
        User user;
        String info;
    }
}
