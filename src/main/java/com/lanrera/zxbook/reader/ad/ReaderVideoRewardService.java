/*
 * Retrofit declarations for reward videos and ad-free time, with relative paths resolved against
 * the factory's base URL. getConfig and getCoinConfig call the same path and differ only in the
 * type the response is parsed into. Both receive calls add a requires_user header. The two ad-free
 * endpoints take no source parameter.
 */
package com.lanrera.zxbook.reader.ad;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.reader.purchase.CoinRewardVideoConfig;

import java.util.HashMap;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

@ApiService
public interface ReaderVideoRewardService {

    /**
     * Values for the source query parameter that the four reward calls take.
     */
    String SOURCE_PURCHASE_ORDER = "purchase_order_page";
    String SOURCE_CHAPTER_END = "chapter_end";

    /**
     * 获取激励视频配置
     */
    @GET("/system/daily-signin/videoExcitation")
    HttpResultBean<HashMap<String, String>> getConfig(@Query("source") String source);

    /**
     * 获取激励视频书币配置
     */
    @GET("/system/daily-signin/videoExcitation")
    HttpResultBean<CoinRewardVideoConfig> getCoinConfig(@Query("source") String source);

    /**
     * 查询奖励领取状态
     */
    @GET("/user/daily-signin/videoExcitation/receiveStatus")
    @Headers("requires_user: true")
    HttpResultBean<ReaderVideoRewardReceiveStatus> receiveStatus(@Query("source") String source);

    /**
     * 领取奖励
     */
    @GET("/user/daily-signin/videoExcitation/receive")
    @Headers("requires_user: true")
    HttpResultBean<ReaderVideoRewardReceiveResult> receive(@Query("source") String source);

    /**
     * 获取目前章节末广告的免广告时长信息
     */
    @GET("/user/pardon/ad/get")
    HttpResultBean<FreeFeedAdGetBean> getFreeFeedAdTime();

    /**
     * 增加免广告时间
     */
    @GET("/user/pardon/ad/add")
    HttpResultBean<FreeFeedAdAddBean> addFreeFeedAdTime();
}
