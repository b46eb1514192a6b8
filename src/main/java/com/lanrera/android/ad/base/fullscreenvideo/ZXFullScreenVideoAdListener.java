/*
 * Full-screen video lifecycle callbacks for close, completion, skip, resource load and cache; the
 * last two hand over a handle that can show the video.
 */
package com.lanrera.android.ad.base.fullscreenvideo;

import android.app.Activity;

import com.lanrera.android.ad.base.AdListener;

public interface ZXFullScreenVideoAdListener extends AdListener {

    /**
     * 视频广告关闭（被关闭）回调
     */
    void onVideoAdClose();

    /**
     * 视频播放完毕回调
     */
    void onVideoComplete();

    /**
     * 视频广告的skip点
     */
    void onVideoSkipped();

    /**
     * 视频资源加载成功
     */
    void onVideoLoad(ZXFullScreenVideoAd fullScreenVideoAd);

    /**
     * 视频缓存成功
     */
    void onVideoAdCached(ZXFullScreenVideoAd fullScreenVideoAd);

    /**
     * Handle passed to onVideoLoad and onVideoAdCached; showVideoAd needs the Activity to display
     * in.
     */
    interface ZXFullScreenVideoAd {

        void showVideoAd(Activity activity);
    }

}
