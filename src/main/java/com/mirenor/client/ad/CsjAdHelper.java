/*
 * Drives the Csj ad SDK behind the BaseAdHelper contract. initAd initializes the SDK at most once
 * per loaded class, using an app id read from SharedPreferences. cacheVideoAd then loads a reward
 * video asynchronously and keeps it, so showVideoAd can only play something after that load has
 * called back. The reward listener reports show and click events through DataController and
 * completes the caller's IVideoShowCallback when the ad closes. loadExpressAd requests a single
 * banner express ad and renders it; on render success it adds the ad's view to the given
 * FrameLayout and hands the view to the IAdLoadCallback.
 */
package com.mirenor.client.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.common.logger.log.Log;
import com.mirenor.client.utils.SPUtils;
import com.mirenor.client.bean.info.LocalAdInfo;
import com.mirenor.client.controller.DataController;

import java.util.List;

public class CsjAdHelper extends BaseAdHelper {
    private static final String TAG = "CsjAdHelper";
    /**
     * Static, so the SDK is initialized once for all instances. It is set only after TTAdSdk.init
     * returns, so an init that throws leaves it false and the next initAd call tries again.
     */
    private static boolean sInit = false;
    /**
     * Set false when the download listener reports idle, and true on the first progress report
     * after that.
     */
    private boolean mHasShowDownloadActive = false;
    private String mAppId;
    private String mVideoCode;
    private String mCardCode;
    /**
     * Holds the loaded reward video. It is null from the start of each cacheVideoAd until the SDK
     * delivers a new ad, and it stays null if that load fails.
     */
    private TTRewardVideoAd mttRewardVideoAd;
    private TTNativeExpressAd mTTAd;
    /**
     * Caller to notify when the video closes; it is replaced on each showVideoAd that finds a
     * loaded ad and is cleared in onDestroy.
     */
    private IVideoShowCallback mVideoCallback;

    @Override
    public void showVideoAd(Activity context, IVideoShowCallback callback) {
        // Without a loaded ad, nothing is shown and the callback is not stored, so the caller gets
        // no completion.
        if (mttRewardVideoAd != null) {
            mVideoCallback = callback;
            mttRewardVideoAd.showRewardVideoAd(context);
        }
    }

    @Override
    public void initAd(Context context, LocalAdInfo localAdInfo) {
        // Any Throwable from SDK setup is logged and swallowed, so a failed init does not reach
        // the caller.
        try {
            initCsjAd(context);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, "[initAd][Throwable]" + android.util.Log.getStackTraceString(e));
        }
    }

    /**
     * Reads the app id from SharedPreferences on first use and caches it. An empty stored value is
     * not cached, so each call rereads the preferences until a value is saved, and the fixed
     * default string is returned meanwhile.
     */
    private String getAppId(Context context) {
        if (TextUtils.isEmpty(mAppId)) {
            mAppId = SPUtils.getStringValue(context, "conf_sp_app_info.xml", "key_csj_app_id", "");
        }
        return TextUtils.isEmpty(mAppId) ? "YOUR_CSJ_APP_ID" : mAppId;
    }

    /**
     * Same lazy lookup and fallback as getAppId, for the reward video slot code key.
     */
    private String getVideoCode(Context context) {
        if (TextUtils.isEmpty(mVideoCode)) {
            mVideoCode = SPUtils.getStringValue(context, "conf_sp_app_info.xml", "key_csj_app_video_code", "");
        }
        return TextUtils.isEmpty(mVideoCode) ? "YOUR_CSJ_VIDEO_CODE_ID" : mVideoCode;
    }

    /**
     * Same lazy lookup and fallback as getAppId, for the card slot code key.
     */
    private String getCardCode(Context context) {
        if (TextUtils.isEmpty(mCardCode)) {
            mCardCode = SPUtils.getStringValue(context, "conf_sp_app_info.xml", "key_csj_app_card_code", "");
        }
        return TextUtils.isEmpty(mCardCode) ? "YOUR_CSJ_CARD_CODE_ID" : mCardCode;
    }

    private void initCsjAd(Context context) {
        if (!sInit) {
            TTAdSdk.init(context, buildConfig(context));
            sInit = true;
        }
    }

    /**
     * Built only on the first successful initAd, so a later change to the stored app id has no
     * effect for the life of the loaded class.
     */
    private TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId(getAppId(context))
                .useTextureView(true) //使用TextureView控件播放视频
                .appName("APP测试媒体")
                .titleBarTheme(1)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(true)
                .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                .supportMultiProcess(true) //是否支持多进程，true支持
                .needClearTaskReset()
                .build();
    }


    /**
     * Asks the SDK manager for a fresh TTAdNative on each call. It returns null if that throws,
     * and callers treat null as a reason to skip the request.
     */
    private TTAdNative getTTAdNative(Context context) {
        try {
            return TTAdSdk.getAdManager().createAdNative(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void cacheVideoAd(Context context) {
        // Drops the previous ad first, so showVideoAd does nothing until this request's
        // onRewardVideoAdLoad arrives.
        mttRewardVideoAd = null;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(getVideoCode(context))
                .setSupportDeepLink(true)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("user123")//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(1) //期望视频的播放方向
                .build();
        //请求激励视频广告
        if (getTTAdNative(context) == null) {
            Log.e(TAG, "[getTTAdNative is null]");
            return;
        }
        // The request is asynchronous: this method returns at once, and the listener below
        // supplies the result later.
        getTTAdNative(context).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed load only logs; mttRewardVideoAd stays null from the reset at the top.
                Log.e(TAG, "[code]" + code + "[msg]" + message);
            }

            //视频资源缓存到本地的回调
            @Override
            public void onRewardVideoCached() {
                Log.e(TAG, "[onRewardVideoCached]");
            }

            //视频广告加载完成的回调
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.e(TAG, "[onRewardVideoAdLoad][done]");
                // Storing the ad here is what lets showVideoAd play it. Both listeners are
                // attached before any showing can start.
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.e(TAG, "[onAdShow]");
                        // Reports each showing as a video play event, using the context that was
                        // passed to cacheVideoAd.
                        DataController.getInstance().reportEvent(context, "event_video_play", "Csj_video_play");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        DataController.getInstance().reportEvent(context, "event_video_clk", "Csj_video_clicked");
                    }

                    @Override
                    public void onAdClose() {
                        // Completion is signalled on close whether or not the video finished or
                        // the reward was verified, because those callbacks only log or do nothing.
                        Log.e(TAG, "[onAdClose]");
                        if (mVideoCallback != null) {
                            mVideoCallback.onComplete();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.e(TAG, "[onVideoComplete]");
                    }

                    @Override
                    public void onVideoError() {
                        Log.e(TAG, "[onVideoError]");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        //奖励校验回调
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
                // Download progress only toggles mHasShowDownloadActive and logs byte counts; the
                // other download states are ignored.
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    }
                });
            }
        });
    }


    @Override
    public void loadExpressAd(final Activity context, final FrameLayout frameLayout, final IAdLoadCallback callback) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(getCardCode(context))
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(690, 0) //期望模板广告view的size,单位dp
                .build();
        // If no TTAdNative can be made, the method returns without ever calling callback.
        if (getTTAdNative(context) == null) {
            return;
        }
        getTTAdNative(context).loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result ends the request silently, like onError above, and the
                // callback is not called.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Only the first ad is used, and it replaces any earlier mTTAd reference.
                mTTAd = ads.get(0);
                // The listener is bound before render so that the render results are delivered to
                // it. Event reporting uses the application context rather than the Activity.
                bindAdListener(context.getApplicationContext(), mTTAd, frameLayout, callback);
                mTTAd.render();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Only the video callback is dropped, so a close after destroy reaches no caller.
        mVideoCallback = null;
    }

    private void bindAdListener(Context context, TTNativeExpressAd ad, FrameLayout frameLayout, IAdLoadCallback callback) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                DataController.getInstance().reportEvent(context, "event_ad_clk", "Csj_card_clicked");
            }

            @Override
            public void onAdShow(View view, int type) {
                DataController.getInstance().reportEvent(context, "event_ad_show", "Csj_card_show");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {

                // Without a callback, the rendered view is not added to frameLayout either, so
                // nothing appears.
                if (callback == null) {
                    return;
                }

                //返回view的宽高 单位 dp
                frameLayout.addView(view);
                // The callback fires only after the view is already attached to frameLayout.
                callback.loadDone(view);
            }
        });
    }


}
