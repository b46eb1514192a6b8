package com.alvonix.weather.http.api;

import com.alvonix.weather.http.response.BaseConfigResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 获取配置后台接口
 */

public interface ConfigApi {

    /**
     * 获取后台配置
     */
    @GET("http://203.0.113.10/adx/api/conf/v1")
    Observable<BaseConfigResponse<String>> get(@Query("name") String name, @Query("channel") String channel);
}
