/*
 * Declares the book server's Retrofit endpoints, each wrapping its payload in HttpResultBean. The
 * store, list and search calls return Observables, while detail, catalog and content-URL calls
 * return the wrapped result directly instead of an Observable. @ApiService marks the interface for
 * the factory that builds the implementation.
 */
package com.lanrera.zxbook.book;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.book.content.ContentUrl;
import com.lanrera.zxbook.book.detail.BookDetailChargeBean;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.book.search.beans.HotwordBean;
import com.lanrera.zxbook.book.search.beans.SearchBean;
import com.lanrera.zxbook.book.shelf.recommend.BookShelfRecommendBean;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The book server: pages and lists of the store, book detail and catalog, chapter content URLs,
 * search. Paths are relative to the factory's base URL. start/page count pages from 0.
 */
@ApiService
public interface BookApiService {

    /**
     * Primitive query parameters such as pageId are always sent, since Retrofit leaves out only
     * null values.
     */
    @GET("/system/page/get")
    Observable<HttpResultBean<List<HomePageBean>>> getHomePage(@Query("pageId") long pageId, @Query("seq") int seq);

    @GET("/system/page/free")
    Observable<HttpResultBean<List<HomePageBean>>> getFreePage(@Query("pageId") long pageId, @Query("page") int page);

    @GET("/system/page/list")
    Observable<HttpResultBean<List<HomePageBean>>> getPageList(@Query("pageId") long pageId, @Query("pageType") String pageType, @Query("page") int page);

    /**
     * This and the next two list endpoints share one item type and the same paging: an id and a
     * page index.
     */
    @GET("/system/booklist/get")
    Observable<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> getBookList(@Query("id") long id, @Query("page") int page);

    @GET("/system/discount/list")
    Observable<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> getDiscountList(@Query("id") long id, @Query("page") int page);

    @GET("/system/taskfree/list")
    Observable<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> getTaskFreeList(@Query("id") long id, @Query("page") int page);

    @GET("/system/book/guess-you-like")
    Observable<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> getGuestYouLike(@Query("bookId") long bookId, @Query("size") int size, @Query("page") int page);

    /**
     * allCategory false: the author's other books; true: books of the same category.
     */
    @GET("/system/book/same-author")
    Observable<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> getSameAuthor(@Query("bookId") long bookId, @Query("allCategory") boolean allCategory, @Query("size") int size, @Query("page") int page);

    /**
     * Takes no parameters; the returned list has the same item type as the other list endpoints.
     */
    @GET("/system/recharge/recommend")
    Observable<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> getRechargeSuccessRecommend();

    /**
     * Unlike the store calls above, this returns one object rather than a list.
     */
    @GET("/system/bookshelf/recommend")
    Observable<HttpResultBean<BookShelfRecommendBean>> getBookShelfRecommend();

    /**
     * Returns the wrapped result directly rather than an Observable.
     */
    @GET("/system/book/detail")
    HttpResultBean<BookDetailChargeBean> getBookDetailCharge(@Query("bookId") long bookId);

    @GET("/system/book/catalog")
    HttpResultBean<CatalogBean> getBookCatalog(@Query("bookId") long bookId);

    /**
     * Only the chapters after chapterId (the last one the caller holds).
     */
    @GET("/system/book/catalog")
    HttpResultBean<CatalogBean> getBookCatalog(@Query("bookId") long bookId, @Query("chapterId") long chapterId);

    /**
     * chapterIds: comma separated. Code 4500: the book is off the shelves.
     */
    @GET("/system/book/content-url")
    HttpResultBean<List<ContentUrl>> getBookContentUrl(@Query("uid") long uid, @Query("bookId") long bookId, @Query("chapterIds") String chapterIds, @Query("needPurchaseInfo") boolean needPurchaseInfo);

    /**
     * Shares HotwordBean with getSearchSuggest below, so both return the same item type.
     */
    @GET("/system/search/hotword")
    Observable<HttpResultBean<List<HotwordBean>>> getSearchHotword(@Query("size") int size, @Query("seq") int seq);

    @GET("/system/search/suggest")
    Observable<HttpResultBean<List<HotwordBean>>> getSearchSuggest(@Query("keyword") String keyword, @Query("size") int size);

    /**
     * Each filter entry becomes one more query parameter; for example keyword "sword", start 20,
     * size 10 and {status=1} give /system/search/search?keyword=sword&start=20&size=10&status=1.
     */
    @GET("/system/search/search")
    Observable<HttpResultBean<SearchBean>> search(@Query("keyword") String keyword, @Query("start") int start, @Query("size") int size, @QueryMap Map<String, String> filter);
}
