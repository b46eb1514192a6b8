/*
 * Retries a request once, after refreshing the access token, when the chain below throws
 * UnauthorizedException. A do_not_refresh_token header opts out: it is stripped and the call goes
 * through with no retry. The refresh is tried only when a token is known, from the request's
 * access_token header or from the config. A failed refresh or a second failure propagates the
 * exception unchanged.
 */
package com.lanrera.network.interceptor;

import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.NetworkConfig;
import com.lanrera.network.UnauthorizedException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RefreshTokenInterceptor implements Interceptor {
    private NetworkConfig config;

    public RefreshTokenInterceptor(NetworkConfig config) {
        this.config = config;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String doNotRefreshToken = request.header("do_not_refresh_token");
        if (doNotRefreshToken != null) {
            request = request.newBuilder().removeHeader("do_not_refresh_token").build();
            return chain.proceed(request);
        }

        try {
            return chain.proceed(request);
        } catch (UnauthorizedException e) {
            String accessToken = request.header("access_token");
            if (accessToken == null) {
                accessToken = config.accessToken();
            }
            // 只有在登陆状态下，才需要重试刷新access_token
            if (!TextUtils.isEmpty(accessToken)) {
                boolean success = config.refreshToken();
                Logger.d("RefreshTokenInterceptor", "refreshToken: " + success);
                if (success) {
                    // The retry sends the same request object, so a token passed in its own header
                    // is resent as is.
                    return chain.proceed(request);
                }
            }
            throw e;
        }
    }
}
