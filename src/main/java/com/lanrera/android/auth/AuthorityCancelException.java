/*
 * AuthorityException subtype for a cancelled authorization, carrying a message or a cause.
 */
package com.lanrera.android.auth;

public class AuthorityCancelException extends AuthorityException {

    public AuthorityCancelException(String message) {
        super(message);
    }

    public AuthorityCancelException(Throwable cause) {
        super(cause);
    }

}
