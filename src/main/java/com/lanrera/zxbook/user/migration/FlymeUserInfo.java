/*
 * Account profile returned by MigrationService.getFlymeUserInfo for an access token; all fields
 * are plain strings, and toString prints every one, email and phone included.
 */
package com.lanrera.zxbook.user.migration;

/**
 * Flyme 账号用户信息
 */
public class FlymeUserInfo {

    public String userId;
    public String flyme;
    public String nickname;
    public String email;
    public String icon;
    public String phone;

    @Override
    public String toString() {
        return "FlymeUserInfo{" +
                "userId='" + userId + '\'' +
                ", flyme='" + flyme + '\'' +
                ", nickname='" + nickname + '\'' +
                ", email='" + email + '\'' +
                ", icon='" + icon + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }
}
