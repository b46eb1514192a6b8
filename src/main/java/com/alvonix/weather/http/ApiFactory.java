/*
 * Hands out one Retrofit-created client per API interface. Each client is built by RetrofitManager
 * on first request and cached in a static map keyed by interface class; the four getters are typed
 * shortcuts into getApi.
 */
package com.alvonix.weather.http;

import com.alvonix.weather.http.api.ConfigApi;
import com.alvonix.weather.http.api.GankApi;
import com.alvonix.weather.http.api.MindApi;
import com.alvonix.weather.http.api.WeatherApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口创建
 */
public class ApiFactory {
    private static Map<Class, Object> mApis = new HashMap<>();

    public static GankApi getGankApi() {
        return getApi(GankApi.class);
    }

    public static WeatherApi getWeatherApi() {
        return getApi(WeatherApi.class);
    }

    public static ConfigApi getConfigApi() {
        return getApi(ConfigApi.class);
    }
    public static MindApi getMindApi(){
        return getApi(MindApi.class);
    }

    /**
     * Checks the map, then rechecks under the class lock before creating, so each class gets one
     * stored instance; a null from create throws IllegalStateException instead of caching null.
     */
    private static <T> T getApi(Class<T> clazz) {
        if (!mApis.containsKey(clazz)) {
            synchronized (ApiFactory.class) {
                if (!mApis.containsKey(clazz)) {
                    T obj = RetrofitManager.getInstance().create(clazz);
                    if (obj == null) {
                        throw new IllegalStateException("create '" + clazz + "' failed");
                    }
                    mApis.put(clazz, obj);
                }
            }
        }
        return (T)mApis.get(clazz);
    }
}
