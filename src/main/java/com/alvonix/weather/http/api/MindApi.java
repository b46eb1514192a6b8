/*
 * Declares one POST call that sends a CategoryReq as the request body and emits a paged list of
 * TestBean results.
 */
package com.alvonix.weather.http.api;

import com.alvonix.weather.http.test.CategoryReq;
import com.alvonix.weather.http.test.ListDataResult;
import com.alvonix.weather.http.test.TestBean;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface MindApi {

    @POST("https://api.example/psy/api/tc/category-list/v1")
    Observable<ListDataResult<TestBean>> getData(@Body CategoryReq req);
}
