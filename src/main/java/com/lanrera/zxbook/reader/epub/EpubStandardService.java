/*
 * Declares the HTTP calls for EPUB books: fetching download info by book id, probing a file's size
 * with a Range header, and streaming a book's bytes from an absolute URL. Both streaming calls
 * return a raw body that the caller must close.
 */
package com.lanrera.zxbook.reader.epub;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 返回epub书籍下载信息
 */
@ApiService
public interface EpubStandardService {

    @GET("/user/book/epub/content-url")
    HttpResultBean<EpubStandardDownloadContent> getDownloadInfo(@Query("bookId") String bookId);

    @Streaming
    @GET
    Call<ResponseBody> getContentLength(@Url String url, @Header("Range") String range);

    @Streaming
    @GET
    Call<ResponseBody> getBookContent(@Url String url);
}
