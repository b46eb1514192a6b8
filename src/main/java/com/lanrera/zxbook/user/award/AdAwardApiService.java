/*
 * Declares the Retrofit endpoints for reward reading time. The first reads the current status and
 * sends refreshCache as a query parameter. The second claims one reward. AdAwardManager calls
 * getValue on the results inside try blocks.
 */
package com.lanrera.zxbook.user.award;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

@ApiService
public interface AdAwardApiService {
    @GET("user/campaign/taskFree/time")
    HttpResultBean<AdAwardBean> getReadFreeTime(@Query("refreshCache") boolean refreshCache);

    @GET("user/campaign/ad/receiveFree")
    HttpResultBean<AdAwardGainBean> receiveReadFreeTime();
}
