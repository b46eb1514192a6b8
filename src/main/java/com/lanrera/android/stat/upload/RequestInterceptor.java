/*
 * OkHttp interceptor that copies each outgoing request and adds two headers before passing it on.
 */
package com.lanrera.android.stat.upload;

import android.os.Build;

import com.lanrera.android.stat.ZxStatApi;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Names the sending app and system on every upload request.
 */
class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header replaces any earlier value of the same name. os carries the API level, for
        // example "28".
        Request.Builder builder = chain.request().newBuilder()
                .header("os", String.valueOf(Build.VERSION.SDK_INT));
        // package_name is left out when ZxStatApi has no context yet.
        if (ZxStatApi.getContext() != null) {
            builder.header("package_name", ZxStatApi.getContext().getPackageName());
        }
        return chain.proceed(builder.build());
    }
}
