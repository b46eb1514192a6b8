/*
 * Drives one rewarded-video ad through the AnyThink SDK and relays its events to the app's
 * listener wrapper. The constructor builds, configures and loads the ad at once, then stamps the
 * request time and fires onAdRequest. The SDK calls back into this object, which is both the SDK
 * listener and the AdRequest handed to the wrapper. A loaded ad that is ready is shown straight
 * away if the stored activity is still alive. Once release has run, every callback only logs.
 */
package com.lanrera.android.ad.fish.c;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.video.RewardVideoAdConfig;
import com.lanrera.android.ad.base.video.ZXRewardVideoAdListenerWrapper;
import com.lanrera.android.ad.fish.FishAdUtils;
import com.lanrera.android.ad.fish.FishLogger;

import java.util.HashMap;
import java.util.Map;

class RewardVideoAdRequest implements ATRewardVideoListener, AdRequest {

    private Activity activity;
    private ZXRewardVideoAdListenerWrapper rewardListener;
    private ATRewardVideoAd rewardVideoAd;

    /**
     * Expects a config whose listener is a ZXRewardVideoAdListenerWrapper; any other listener type
     * fails the cast with ClassCastException.
     */
    RewardVideoAdRequest(RewardVideoAdConfig adConfig) {
        rewardListener = (ZXRewardVideoAdListenerWrapper) adConfig.getListener();
        this.activity = adConfig.getActivity();
        boolean horizontal = adConfig.isHorizontal();
        String adSlotId = adConfig.getAdSlotId();
        rewardVideoAd = new ATRewardVideoAd(activity, adSlotId);
        rewardVideoAd.setAdListener(this);
        Map<String, Object> extra = new HashMap<>();
        extra.put("ad_is_support_deep_link", true);
        // Example: horizontal true sends orientation 2, false sends 1.
        extra.put("ad_orientation", horizontal ? 2 : 1);
        rewardVideoAd.setLocalExtra(extra);
        rewardVideoAd.load();
        // The request time is stamped after load() returns, and onRewardedVideoAdLoaded or
        // notifyError stamps adSdkResponseTime, so the two bracket the SDK round trip.
        rewardListener.getEventBean().adSdkRequestTime = System.currentTimeMillis();
        //素材类型默认上报值为：视频
        rewardListener.getEventBean().adMaterialType = "video";
        rewardListener.onAdRequest();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        FishLogger.log("onRewardedVideoAdLoaded");
        if (rewardListener != null) {
            // A load callback without a ready ad is reported as error -3004 rather than as
            // success.
            if (rewardVideoAd.isAdReady()) {
                rewardListener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
                rewardListener.onAdRequestSuccess(this);
                // The activity is null after release or may already be destroyed; success is still
                // reported in that case, but nothing is shown.
                if (activity != null && !activity.isDestroyed()) {
                    rewardVideoAd.show(activity);
                } else {
                    FishLogger.log("onRewardedVideoAdLoaded while activity is release!");
                }
            } else {
                notifyError(-3004, "no_ad_info_error");
            }
        }
    }

    /**
     * Shared error path: stamps the response time and reports the code and description together
     * with this request, doing nothing once the listener has been cleared.
     */
    private void notifyError(int code, String desc) {
        if (rewardListener != null) {
            rewardListener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
            rewardListener.onAdRequestError(code, desc, this);
        }

    }

    @Override
    public void onRewardedVideoAdFailed(AdError adError) {
        FishLogger.log("onRewardedVideoAdFailed:" + adError.printStackTrace());
        // The SDK error code is passed through FishAdUtils.parseErrorCode before it reaches the
        // listener.
        notifyError(FishAdUtils.parseErrorCode(adError.getCode()), adError.getDesc());
    }

    /**
     * A started playback is reported to the wrapper as an exposure.
     */
    @Override
    public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
        FishLogger.log("onRewardedVideoAdPlayStart:" + FishAdUtils.describeAdInfo(entity));
        if (rewardListener != null) {
            rewardListener.onAdExposed();
        }
    }

    @Override
    public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
        FishLogger.log("onRewardedVideoAdPlayEnd:" + FishAdUtils.describeAdInfo(entity));
        if (rewardListener != null) {
            rewardListener.onVideoComplete();
        }
    }

    @Override
    public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo entity) {
        FishLogger.log("onRewardedVideoAdPlayFailed:" + adError.printStackTrace());
        if (rewardListener != null) {
            rewardListener.onVideoError();
        }
    }

    @Override
    public void onRewardedVideoAdClosed(ATAdInfo entity) {
        FishLogger.log("onRewardedVideoAdClosed:" + FishAdUtils.describeAdInfo(entity));
        if (rewardListener != null) {
            rewardListener.onAdClose();
        }
    }

    @Override
    public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
        FishLogger.log("onRewardedVideoAdPlayClicked:" + FishAdUtils.describeAdInfo(entity));
        if (rewardListener != null) {
            rewardListener.onAdClicked();
        }
    }

    @Override
    public void onReward(ATAdInfo entity) {
        FishLogger.log("onReward:" + FishAdUtils.describeAdInfo(entity));
        if (rewardListener != null) {
            // Every reward callback is reported as verified, with 0 and an empty string as the
            // remaining arguments.
            rewardListener.onRewardVerify(true, 0, "");
        }
    }

    /**
     * Only the listener and activity references are dropped; the SDK ad object is kept, and its
     * later callbacks fall through the null checks.
     */
    @Override
    public void release() {
        // 释放对于监听器和Activity的引用
        rewardListener = null;
        activity = null;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void setTheme(boolean night) {

    }
}
