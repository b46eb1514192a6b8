/*
 * Declares the behavior keys and the GET call that sends one of them as the behavior query
 * parameter, returning the wrapped RecordResult straight to the calling thread.
 */
package com.lanrera.zxbook.user.tag;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

@ApiService
public interface UserTagService {

    String BEHAVIOR_ONLINE_READ = "online_read";
    String BEHAVIOR_LOCAL_READ = "local_read";
    String BEHAVIOR_LOCAL_IMPORT = "local_import";
    String BEHAVIOR_ONLINE_SEARCH = "online_search";

    @GET("/system/recordUserBehavior")
    HttpResultBean<RecordResult> recordUserBehavior(@Query("behavior") String behavior);
}
