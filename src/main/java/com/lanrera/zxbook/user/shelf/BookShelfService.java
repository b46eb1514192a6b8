/*
 * Retrofit interface for the bookshelf endpoints. Pulling the shelf list returns an RxJava
 * Observable, while the add-or-update and delete calls return the result bean directly.
 * Add-or-update posts a JSON body, and delete sends form fields, with one bookIds pair for each
 * list element.
 */
package com.lanrera.zxbook.user.shelf;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

@ApiService
public interface BookShelfService {
    String MEDIA_TYPE = "application/json; charset=utf-8";

    /**
     * 拉取服务端存储的书架信息
     */
    @GET("/user/bookshelf/list")
    Observable<HttpResultBean<List<BookShelfBean>>> pullShelfBooks();

    /**
     * 添加或更新书籍到服务器
     */
    @Headers("Content-Type: application/json")
    @POST("/user/bookshelf/add-or-update")
    HttpResultBean<Boolean> addOrUpdateShelfBooks(@Body RequestBody jsonObject);

    /**
     * 从服务器删除书籍
     */
    @FormUrlEncoded
    @POST("/user/bookshelf/del")
    HttpResultBean<Boolean> delShelfBooks(@Field("bookIds") List<String> bookIds);

}
