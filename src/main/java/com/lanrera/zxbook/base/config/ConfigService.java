/*
 * Declares the config-related GET calls for Retrofit. Each path is a full URL, so it is used as-is
 * rather than joined to a base URL. Five calls use one API host, while ad settings come from a
 * separate host.
 */
package com.lanrera.zxbook.base.config;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

@ApiService
public interface ConfigService {

    @GET("https://api.reader.example/system/getClientInfo")
    HttpResultBean<ClientInfoBean> getClientInfo();

    @GET("https://api.reader.example/system/start")
    HttpResultBean<StartConfigBean> getStartConfig();

    @GET("https://ad.reader.example/system/setting/list")
    HttpResultBean<HashMap<String, String>> loadAdConfig();

    @GET("https://api.reader.example/system/setting/list")
    HttpResultBean<HashMap<String, String>> loadSpecificConfig(@Query("keys") List<String> keys);

    @GET("https://api.reader.example/system/setting/listall")
    HttpResultBean<HashMap<String, String>> loadSysConfig();

    @GET("https://api.reader.example/system/userSetting/listAll")
    HttpResultBean<HashMap<String, String>> loadUserConfig();
}
