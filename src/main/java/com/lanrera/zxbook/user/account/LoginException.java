/*
 * Checked exception for login failures; LoginFragment shows its non-empty message as a toast.
 */
package com.lanrera.zxbook.user.account;

public class LoginException extends Exception {
    public LoginException(String message) {
        super(message);
    }

    public LoginException(Throwable throwable) {
        super(throwable);
    }
}
