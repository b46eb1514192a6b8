/*
 * Retrofit endpoint declarations for the exit flow: one fetches the exit window config as a
 * RecommendDialogBean, the other fetches TaskInfo filtered by a types query.
 */
package com.lanrera.zxbook.main.exit;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

@ApiService
public interface ExitApiServices {
    @GET("/system/clientout/window/get")
    HttpResultBean<RecommendDialogBean> getExitDialogConfig();

    @GET("/user/campaign/getTakeInfo") HttpResultBean<TaskInfo> getTakeInfo(@Query("types") String types);

}
