/*
 * Retrofit endpoints: a GET that reads VIP free status, flagged by header as needing a user, and a
 * GET that claims it with an ebookModel query.
 */
package com.lanrera.zxbook.user.account;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

@ApiService
public interface VipService {

    @Headers(value = {"requires_user: true"})
    @GET("/user/vip/get")
    HttpResultBean<VipBean> getFreeStatus();

    @GET("/user/vip/add")
    HttpResultBean<VipBeanResult> receiveFreeStatus(@Query("ebookModel") String payModel);
}
