/*
 * Retrofit endpoints for account migration: fetch the profile for an access token, then pre, check
 * and start calls that each answer with a Boolean wrapped in HttpResultBean. pre sends flymeId as
 * a query parameter, while check and start send uid and token as headers. Every path is a full
 * URL, which Retrofit uses in place of the base URL.
 */
package com.lanrera.zxbook.user.migration;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

@ApiService
public interface MigrationService {

    @GET("https://member.meizu.com/uc/oauth/member/getDetail")
    HttpResultBean<FlymeUserInfo> getFlymeUserInfo(@Query("access_token") String flymeToken);

    @GET("https://api.books.example/user/migrate/pre")
    HttpResultBean<Boolean> pre(@Query("flymeId") String flymeId);

    @GET("https://api.books.example/user/migrate/check")
    HttpResultBean<Boolean> check(@Header("uid") String uid, @Header("access_token") String flymeToken);

    @GET("https://api.books.example/user/migrate/start")
    HttpResultBean<Boolean> start(@Header("uid") String uid, @Header("access_token") String flymeToken);
}
