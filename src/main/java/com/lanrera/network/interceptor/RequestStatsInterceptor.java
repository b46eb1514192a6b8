/*
 * Times each call through the rest of the chain and reports it to NetworkConfig.onEvent. A
 * completed call is reported as request_success with its HTTP status; a failed one is reported as
 * request_error with the exception's type, message and stack trace. The caught exception is
 * rethrown after reporting, so this interceptor observes the outcome but does not change it.
 */
package com.lanrera.network.interceptor;

import android.util.Log;

import com.lanrera.network.NetworkConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestStatsInterceptor implements Interceptor {

    private NetworkConfig config;

    public RequestStatsInterceptor(NetworkConfig config) {
        this.config = config;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        String method = request.method();

        // nanoTime is monotonic, so clock changes don't skew the cost. The conversion to
        // milliseconds truncates, e.g. 1,999,999 ns reports as 1.
        long startNanos = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            long costMillis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos);
            reportError(url, method, costMillis, e);
            throw e;
        }
        long costMillis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos);
        // Any status counts as success here, including 4xx and 5xx; the code is put in the params
        // to tell them apart.
        reportSuccess(url, method, costMillis, response.code());
        return response;
    }

    private void reportSuccess(String url, String method, long costMillis, int code) {
        Map<String, String> params = new HashMap<>();
        params.put("url", url);
        params.put("method", method);
        params.put("time", String.valueOf(costMillis));
        params.put("code", String.valueOf(code));
        config.onEvent("request_success", null, params);
    }

    private void reportError(String url, String method, long costMillis, Exception e) {
        Map<String, String> params = new HashMap<>();
        params.put("url", url);
        params.put("method", method);
        params.put("time", String.valueOf(costMillis));
        params.put("exception_type", e.getClass().getName());
        // getMessage may be null; HashMap accepts a null value.
        params.put("exception_message", e.getMessage());
        params.put("exception_stacktrace", Log.getStackTraceString(e));
        config.onEvent("request_error", null, params);
    }
}
