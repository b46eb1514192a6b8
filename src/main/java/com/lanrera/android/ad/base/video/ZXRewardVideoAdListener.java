/*
 * Callbacks for a reward video ad, adding close, play completion, play error, skip and reward
 * verification to the general ad listener events.
 */
package com.lanrera.android.ad.base.video;

import com.lanrera.android.ad.base.AdListener;

public interface ZXRewardVideoAdListener extends AdListener {

    /**
     * 广告关闭
     */
    void onAdClose();

    /**
     * 视频播放完成
     */
    void onVideoComplete();

    /**
     * 视频播放出错
     */
    void onVideoError();

    /**
     * 校验是否成功
     */
    void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

    /**
     * 广告的跳过
     */
    void onAdSkip();

}
