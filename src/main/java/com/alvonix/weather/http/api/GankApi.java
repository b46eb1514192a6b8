package com.alvonix.weather.http.api;

import com.alvonix.weather.http.response.BaseGankResponse;
import com.alvonix.weather.model.GankGirl;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

/**
 * 干货图片接口
 */
public interface GankApi {

    /** One page of welfare pictures, pages counted from 1. */
    @GET("https://gank.weather.example/api/v2/data/category/Girl/type/Girl/page/{page}/count/10")
    Observable<BaseGankResponse<List<GankGirl>>> getGirl(@Path("page") String page);
}
