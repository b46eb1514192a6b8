/*
 * ApiServiceFactory keeps the instance passed to init and hands it to every interceptor it builds,
 * so all of them read the same app state.
 */
package com.lanrera.network;

import com.lanrera.android.logger.LogHandler;

import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;

/**
 * What the app hands the network layer: the base URL, the identity sent with each request, the
 * token hooks, extra interceptors, and where events and request logs go.
 */
public interface NetworkConfig {
    /**
     * Read once per init as Retrofit's base URL, which must end in "/".
     */
    String baseUrl();

    long uid();

    String pushId();

    String pushType();

    String uniqueId();

    String accessToken();

    /**
     * Blocking; true when a new access token was obtained.
     */
    boolean refreshToken();

    void onEvent(String event, String url, Map<String, String> map);

    /**
     * May be null; otherwise these run ahead of the built-in interceptors.
     */
    List<Interceptor> interceptors();

    /**
     * May be null, then requests are not logged.
     */
    LogHandler logHandler();

    String getZxUdid();

    String androidId();

    int versionCode();

    String versionName();
}
