/*
 * Gson maps the snake_case JSON keys onto these public fields.
 */
package com.lanrera.zxbook.common.auth;

import com.google.gson.annotations.SerializedName;

/**
 * Tokens the account server hands out for a grant; userId names the account they belong to.
 */
public class AuthEntity {
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("refresh_token")
    public String refreshToken;
    @SerializedName("user_id")
    public long userId;

    /**
     * Sets only the access token; refreshToken stays null and userId stays 0 until Gson fills
     * them.
     */
    public AuthEntity(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String toString() {
        // Leaves both tokens out of the text.
        return "AuthEntity{userId=" + userId + '}';
    }
}
