package com.lanrera.zxbook.view.recommenddialog;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 弹窗推荐相关接口
 */
@ApiService
public interface RecommendDialogApi {

    /**
     * 获取推荐弹窗信息
     */
    @Deprecated
    @GET("/system/recommend/window/get")
    HttpResultBean<RecommendDialogBean> getRecommemdDialogInfo();

    /**
     * 获取新用户弹窗信息
     */
    @Deprecated
    @GET("/system/newUser/window/get")
    HttpResultBean<RecommendDialogBean> getNewUserDialogInfo(@Query("createTime") long createTime);


    /**
     * 获取弹窗列表
     *
     * @param groupKey key码
     */
    @GET("/system/recommend/window/list")
    HttpResultBean<RecommendDialogListBean> geRecommendList(@Query("groupKey") String groupKey);
    /**
     * 获取推荐弹窗信息
     */
    @GET("/system/general/window/get")
    HttpResultBean<RecommendDialogBean> getRecommendInfo(@Query("createTime") long createTime, @Query("ebookModel") String ebookModel);

    /**
     * 根据key获取弹窗
     */
    @GET("/system/general/window/key/get")
    HttpResultBean<RecommendDialogBean> getWindowInfo(@Query("key")String key);

}
