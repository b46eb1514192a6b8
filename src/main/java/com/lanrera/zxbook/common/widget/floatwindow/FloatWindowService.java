/*
 * Retrofit endpoint that GETs user/floating-window/get, sends params as the ebookModel query and
 * emits a wrapped FloatWidgetBean.
 */
package com.lanrera.zxbook.common.widget.floatwindow;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

@ApiService
public interface FloatWindowService {

    @GET("user/floating-window/get")
    Observable<HttpResultBean<FloatWidgetBean>> getFloatWidgetInfo(@Query("ebookModel") String params);
}
