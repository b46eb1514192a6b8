/*
 * Checked exception for authorization failures, built from a message or a wrapped cause.
 */
package com.lanrera.android.auth;

public class AuthorityException extends Exception {

    public AuthorityException(String message) {
        super(message);
    }

    public AuthorityException(Throwable cause) {
        super(cause);
    }

}
