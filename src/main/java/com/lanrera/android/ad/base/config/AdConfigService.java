/*
 * Retrofit interface that fetches the full list of ad rule configurations.
 */
package com.lanrera.android.ad.base.config;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import java.util.List;

import retrofit2.http.GET;

@ApiService
public interface AdConfigService {

    @GET("https://ads.example/system/ad/list")
    HttpResultBean<List<AdRuleConfig>> getAdConfig();

}
