package com.lanrera.android.ad.base;

import java.util.Map;

/**
 * 广告加载回调接口
 */
public interface AdListener {

    /**
     * 广告开始请求
     */
    void onAdRequest();

    /**
     * 广告请求成功
     */
    void onAdRequestSuccess(AdRequest adRequest);

    /**
     * 广告请求失败
     *
     * @param errorCode 错误编码
     * @param errorMsg  错误信息
     */
    void onAdRequestError(int errorCode, String errorMsg, AdRequest adRequest);

    /**
     * 广告统计事件回调
     *
     * @param eventName 事件名
     * @param extras    事件参数，可空
     */
    void onAdStats(String eventName, Map<String, String> extras);

    /**
     * Called when the ad is shown; the wrapper also counts a show for frequency rules at this
     * point.
     */
    void onAdExposed();

    /**
     * Called when the user clicks the ad.
     */
    void onAdClicked();
}
