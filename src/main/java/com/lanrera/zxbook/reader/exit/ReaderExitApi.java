/*
 * Retrofit GET endpoints for the reader exit flow: the book exit window by book id, the new-user
 * gift window, redeem check and mark, and the gift claim. Each returns an HttpResultBean directly,
 * which ReaderExitService unwraps with getValue.
 */
package com.lanrera.zxbook.reader.exit;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

@ApiService
public interface ReaderExitApi {

    @GET("/user/PurchaseInfo/book/get")
    HttpResultBean<DialogBean> hasBookExitWindow(@Query("bookId") long bookId);

    @GET("/user/checkCreditsGift/get")
    HttpResultBean<DialogBean> getNewUserGiftWindow();

    @GET("/user/redeem/check")
    HttpResultBean<Boolean> check();

    @GET("/user/redeem/specialUser/add")
    HttpResultBean<Boolean> mark();

    @GET("/user/user-welfare/add")
    HttpResultBean<NewUserGiftBean> receiveNewUserGift();
}
