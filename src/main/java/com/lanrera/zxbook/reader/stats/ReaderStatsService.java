/*
 * Retrofit API that posts reading statistics to user/stat/reading as a JSON RequestBody built by
 * the caller, and returns the server's wrapped string result.
 */
package com.lanrera.zxbook.reader.stats;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

@ApiService
public interface ReaderStatsService {

    @Headers({
            "Content-Type: application/json"
    })
    @POST("user/stat/reading")
    HttpResultBean<String> uploadReadDetail(@Body RequestBody body);
}
