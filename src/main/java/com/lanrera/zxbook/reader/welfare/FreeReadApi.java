/*
 * Retrofit GET endpoints for the free-read popup: one fetches the window data, the other claims
 * the reward, passing its type as a query.
 */
package com.lanrera.zxbook.reader.welfare;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

@ApiService
public interface FreeReadApi {

    @GET("/user/sdk/window/get")
    HttpResultBean<FreeReadInfoBean> getFreeReadWinInfo();

    @GET("/user/vip/sdk/add")
    HttpResultBean<Boolean> receiveFreeRead(@Query("type") int dialogType);

}
