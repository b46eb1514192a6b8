/*
 * Retrofit GET declarations for a splash list and default shelf books; syncPackageBooks calls
 * loadPackageBooks directly and supplies its hasBook and lastTime query values.
 */
package com.lanrera.zxbook.splash;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.user.shelf.BookShelfBean;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

@ApiService
public interface SplashService {
    @GET("/system/first-screen-ad/list")
    HttpResultBean<List<SplashEntity>> loadSplash();

    @GET("/user/bookshelf-default/list")
    HttpResultBean<List<BookShelfBean>> loadPackageBooks(@Query("hasBook") boolean hasBooks, @Query("lastTime") long lastTime);
}
