/*
 * Retrofit interface of the account server. Every form-encoded POST turns each @Field into a form
 * field, and the base_url header names the host for each call. Token calls return an AuthEntity
 * inside an HttpResultBean.
 */
package com.lanrera.zxbook.common.auth;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The account server's token endpoints (FUSER_HOST, given per call in the base_url header).
 */
@ApiService
public interface AuthService {

    /**
     * Exchanges an authority's code for tokens; the grant type comes from AuthType.getGrantType.
     */
    @FormUrlEncoded
    @POST("/oauth/token")
    HttpResultBean<AuthEntity> validateToken(@Header("base_url") String baseUrl, @Field("grant_type") String grantType,
                                             @Field("client_id") String clientId, @Field("code") String code);

    /**
     * Same path for the phone, which also sends the phone number with the code.
     */
    @FormUrlEncoded
    @POST("/oauth/token")
    HttpResultBean<AuthEntity> validatePhoneToken(@Header("base_url") String baseUrl, @Field("grant_type") String grantType,
                                                  @Field("client_id") String clientId, @Field("code") String code,
                                                  @Field("phone") String phone);

    /**
     * AuthHelper.refreshToken calls this with FUSER_HOST and its clientId.
     */
    @FormUrlEncoded
    @POST("/oauth/refresh")
    HttpResultBean<AuthEntity> refreshToken(@Header("base_url") String baseUrl, @Field("client_id") String clientId,
                                            @Field("refresh_token") String refreshToken);

    /**
     * Signs in a guest identified only by device info.
     */
    @FormUrlEncoded
    @POST("/oauth/guest")
    HttpResultBean<AuthEntity> guestLogin(@Header("base_url") String baseUrl, @Field("client_id") String clientId,
                                          @Field("device_info") String deviceInfo);

    /**
     * Switches the signed-in account to the grant's account, sending the clear_guest flag and the
     * current access token along.
     */
    @FormUrlEncoded
    @POST("/oauth/switch")
    HttpResultBean<AuthEntity> switchLogin(@Header("base_url") String baseUrl, @Field("grant_type") String grantType,
                                           @Field("client_id") String clientId, @Field("code") String code,
                                           @Field("clear_guest") boolean needClear, @Field("access_token") String accessToken);

    /**
     * Phone overload of the switch, which adds the phone number.
     */
    @FormUrlEncoded
    @POST("/oauth/switch")
    HttpResultBean<AuthEntity> switchLogin(@Header("base_url") String baseUrl, @Field("grant_type") String grantType,
                                           @Field("client_id") String clientId, @Field("code") String code,
                                           @Field("phone") String phone, @Field("clear_guest") boolean hasBook,
                                           @Field("access_token") String accessToken);

    /**
     * Binds a sign-in to the guest account that the access token belongs to.
     */
    @FormUrlEncoded
    @POST("/oauth/bind")
    HttpResultBean<AuthEntity> bindGuestAccount(@Header("base_url") String baseUrl, @Field("grant_type") String grantType,
                                                @Field("client_id") String clientId, @Field("code") String code,
                                                @Field("phone") String phone, @Field("access_token") String accessToken);

    /**
     * Asks the server to send a verification code to the phone; the response body is only a
     * Boolean.
     */
    @FormUrlEncoded
    @POST("/oauth/verify-code")
    HttpResultBean<Boolean> getValidateCode(@Header("base_url") String baseUrl, @Field("grant_type") String grantType,
                                            @Field("client_id") String clientId, @Field("phone") String phone,
                                            @Field("device_info") String deviceInfo);

    /**
     * bindUserType is the number from AuthType.getBindUserType, from 1 for PHONE up to 4 for HW.
     */
    @Headers("requires_user: true")
    @GET("/user/guest/bind-award")
    HttpResultBean<Boolean> guestBindAward(@Query("bindUserType") int bindUserType);

    /**
     * Unlike the others, this call takes no host header or user header; it returns a map from
     * String keys to Integer amounts.
     */
    @GET("/user/guest/award-config")
    HttpResultBean<java.util.Map<String, Integer>> getGuestAwardConfig();
}
