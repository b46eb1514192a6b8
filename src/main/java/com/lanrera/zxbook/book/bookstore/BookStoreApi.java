/*
 * Declares the book store's HTTP GET endpoints as a Retrofit interface, with RxJava Observable
 * results. Each method turns its arguments into query parameters and returns an Observable that
 * emits the server reply wrapped in HttpResultBean. Instances come from ApiServiceFactory, as in
 * BookStoreChildFragment's use of getBookStoreTabs.
 */
package com.lanrera.zxbook.book.bookstore;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.book.bookstore.filter.FilterBean;
import com.lanrera.zxbook.book.homepage.HomePageBean;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * @pkg com.lanrera.zxbook.book.bookstore
 */
@ApiService
public interface BookStoreApi {

    /**
     * Every filter value goes out as a query parameter, and start and size are passed through
     * unchanged, so any paging rule lies with the server.
     */
    @GET("/system/search/condition-query")
    Observable<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> getConditionQuery(
            @Query("endStatus") String endStatus,
            @Query("payType") String payType,
            @Query("categoryId") long categoryId,
            @Query("sortCondition") String sortCondition,
            @Query("wordCondition") String wordCondition,
            @Query("start") int start,
            @Query("size") int size
    );


    @GET("/system/second-level-category/list")
    Observable<HttpResultBean<List<FilterBean>>> getListSecondLevel(
            @Query("id") long id
    );

    /**
     * BookStoreChildFragment calls this with its current pageId, its channel and its refresh count
     * as seq. The returned list is what its updateTabs turns into titles and items.
     */
    @GET("/system/library/list")
    Observable<HttpResultBean<List<HomePageBean>>> getBookStoreTabs(
            @Query("pageId") long pageId,
            @Query("channel") String channel,
            @Query("seq") int seq
    );


    @GET("/system/library/get")
    Observable<HttpResultBean<BookStoreCategoryBean>> getCategory(
            @Query("seq") int seq
    );

    /**
     * Shares its result type with getCategory and getRankList, so all three are read through the
     * same modules and sidebars structure.
     */
    @GET("/system/category/listall")
    Observable<HttpResultBean<BookStoreCategoryBean>> getCategoryList(
            @Query("channel") String channel,
            @Query("seq") int seq
    );

    @GET("/system/ranklist/listall")
    Observable<HttpResultBean<BookStoreCategoryBean>> getRankList(
            @Query("channel") String channel,
            @Query("type") String type,
            @Query("seq") int seq
    );
}
