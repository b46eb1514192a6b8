package com.lanrera.zxbook.common.auth;

/**
 * The account server's answer to a sign-in: the tokens and the account they belong to.
 */
public class AuthEntity {
    public String accessToken;
    public String refreshToken;
    public long userId;

    public AuthEntity(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String toString() {
        return "AuthEntity{userId=" + userId + "}";
    }
}
