/*
 * Retrofit call for the ad strategy list; its absolute URL overrides any base URL, and
 * AdStrategyConfig invokes it blocking on an io thread.
 */
package com.lanrera.zxbook.reader.ad;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import java.util.List;

import retrofit2.http.GET;

@ApiService
public interface AdStrategyService {
    @GET("https://config.reader.example/system/ad/strategy/get")
    HttpResultBean<List<AdStrategyBean>> getStrategy();
}
