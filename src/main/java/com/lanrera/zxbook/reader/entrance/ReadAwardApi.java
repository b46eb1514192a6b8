/*
 * Retrofit endpoints for the reading-reward campaign: two return campaign progress as a
 * ReadAwardBean and one reports a finished task.
 */
package com.lanrera.zxbook.reader.entrance;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

@ApiService
public interface ReadAwardApi {

    @GET("/user/campaign/process")
    HttpResultBean<ReadAwardBean> getReadAwardBean();

    @GET("/user/campaign/free/process")
    HttpResultBean<ReadAwardBean> getFreeReadAwardBean();

    /**
     * The score is sent under the query name ext.
     */
    @GET("/user/campaign/doTask")
    HttpResultBean<ReceiveAward> receiveFreeReadAwar(@Query("id") int id, @Query("taskId") int taskId, @Query(
            "startTaskTime") long startTaskTime, @Query("ext") long score);

}
