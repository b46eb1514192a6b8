/*
 * Retrofit declarations for the server's local-book sync endpoints: add or update a reading
 * position, list synced books, upload a book file as a multipart part, delete a book, and fetch a
 * download URL. Each call returns its result wrapped in HttpResultBean. The add, update and delete
 * calls identify the book by bookKey.
 */
package com.lanrera.zxbook.user.shelf.sync;

import com.google.gson.JsonElement;
import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.user.shelf.sync.bean.SyncBook;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

@ApiService
public interface SyncApi {
    @GET("/user/localBooks/add-or-update")
    HttpResultBean<JsonElement> uploadReadRecord(
            @Query("bookKey") String bookKey,
            @Query("chapterId") long chapterId,
            @Query("paragraphIndex") int paragraphIndex,
            @Query("wordIndex") int wordIndex,
            @Query("charIndex") int charIndex
    );

    @GET
    HttpResultBean<String> getDownloadUrl(@Url String url);


    @GET("/user/localBooks/list")
    HttpResultBean<List<SyncBook>> getSyncBooks();

    @Multipart
    @POST("/user/localBooks/add")
    HttpResultBean<JsonElement> uploadBook(
            @Query("bookKey") String bookKey,
            @Query("filemd5") String filemd5,
            @Query("bookName") String name,
            @Query("size") long size,
            @Part MultipartBody.Part part
    );


    @GET("/user/localBooks/del")
    HttpResultBean<JsonElement> delBook(
            @Query("bookKey") String bookKey
    );

}
