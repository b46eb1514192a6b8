package com.lanrera.zxbook.common.auth;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The account server (its host comes in the base_url header) and the guest binding award.
 */
@ApiService
public interface AuthService {

    /** Exchanges a device authorization (WeChat code, Flyme token) for account tokens. */
    @FormUrlEncoded
    @POST("/oauth/token")
    HttpResultBean<AuthEntity> validateToken(@Header("base_url") String baseUrl,
                                             @Field("grant_type") String grantType,
                                             @Field("client_id") String clientId,
                                             @Field("token") String token);

    /** Signs in with a phone number and its verification code. */
    @FormUrlEncoded
    @POST("/oauth/token")
    HttpResultBean<AuthEntity> validatePhoneToken(@Header("base_url") String baseUrl,
                                                  @Field("grant_type") String grantType,
                                                  @Field("client_id") String clientId,
                                                  @Field("code") String code,
                                                  @Field("phone") String phone);

    @FormUrlEncoded
    @POST("/oauth/refresh")
    HttpResultBean<AuthEntity> refreshToken(@Header("base_url") String baseUrl,
                                            @Field("client_id") String clientId,
                                            @Field("refresh_token") String refreshToken);

    /** Switches from the current (guest) account to the one the authorization names. */
    @FormUrlEncoded
    @POST("/oauth/switch")
    HttpResultBean<AuthEntity> switchLogin(@Header("base_url") String baseUrl,
                                           @Field("grant_type") String grantType,
                                           @Field("client_id") String clientId,
                                           @Field("token") String token,
                                           @Field("clear") boolean needClear,
                                           @Field("access_token") String accessToken);

    @FormUrlEncoded
    @POST("/oauth/switch")
    HttpResultBean<AuthEntity> switchLogin(@Header("base_url") String baseUrl,
                                           @Field("grant_type") String grantType,
                                           @Field("client_id") String clientId,
                                           @Field("code") String code,
                                           @Field("phone") String phone,
                                           @Field("clear") boolean hasBook,
                                           @Field("access_token") String accessToken);

    /** Binds a phone number to the current guest account. */
    @FormUrlEncoded
    @POST("/oauth/bind")
    HttpResultBean<AuthEntity> bindGuestAccount(@Header("base_url") String baseUrl,
                                                @Field("grant_type") String grantType,
                                                @Field("client_id") String clientId,
                                                @Field("code") String code,
                                                @Field("phone") String phone,
                                                @Field("access_token") String accessToken);

    /** Sends a verification code to the phone number. */
    @FormUrlEncoded
    @POST("/oauth/code")
    HttpResultBean<Boolean> getValidateCode(@Header("base_url") String baseUrl,
                                            @Field("grant_type") String grantType,
                                            @Field("client_id") String clientId,
                                            @Field("phone") String phone,
                                            @Field("device_info") String deviceInfo);

    @GET("/user/guest-bind/award")
    HttpResultBean<Boolean> guestBindAward(@Query("userType") int bindUserType);
}
