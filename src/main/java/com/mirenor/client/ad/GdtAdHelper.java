/*
 * Drives the Gdt ad SDK behind the BaseAdHelper contract. initAd only stores the LocalAdInfo,
 * whose video and card codes are later paired with an app id read from SharedPreferences, so
 * initAd must run before cacheVideoAd or loadExpressAd. cacheVideoAd builds and loads a fresh
 * RewardVideoAD, which showVideoAd plays unless it is about to expire; its listener completes the
 * stored IVideoShowCallback on click or close. loadExpressAd clears the container and requests one
 * express ad, whose view replaces the previous one on load and is rendered. onDestroy destroys
 * that view and drops the video callback.
 */
package com.mirenor.client.ad;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.common.logger.log.Log;
import com.mirenor.client.utils.SPUtils;
import com.mirenor.client.bean.info.LocalAdInfo;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class GdtAdHelper extends BaseAdHelper {
    private static final String TAG = "GdtAdHelper";
    /**
     * Created anew by each cacheVideoAd call. showVideoAd reads it, so cacheVideoAd must have run
     * first.
     */
    private RewardVideoAD rewardVideoAD;
    private NativeExpressAD nativeExpressAD;
    private IVideoShowCallback mCallback;
    private String mAppId;
    /**
     * The express ad view currently on screen; it is destroyed when a new one loads and in
     * onDestroy.
     */
    private NativeExpressADView nativeExpressADView;

    @Override
    public void showVideoAd(Activity context, IVideoShowCallback callback) {
        // The callback is stored even when the expiry check below keeps the ad from showing.
        mCallback = callback;
        // Shows the ad only while more than 1000 ms remain before its expire timestamp on the
        // elapsedRealtime clock. With an expiry of 50000, a call at 48500 shows the ad (48500 <
        // 49000), but a call at 49200 does not.
        if (SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - 1000)) {
            rewardVideoAD.showAD();
        }
    }

    @Override
    public void initAd(Context context, LocalAdInfo localAdInfo) {
        mLocalAdInfo = localAdInfo;
    }

    /**
     * Lazily reads and caches the Gdt app id. Unlike CsjAdHelper there is no fallback, so an unset
     * key yields an empty string, and the preferences are reread on every call.
     */
    private String getAppId(Context context) {
        if (TextUtils.isEmpty(mAppId)) {
            mAppId = SPUtils.getStringValue(context, "conf_sp_app_info.xml", "key_gdt_app_id", "");
        }
        return mAppId;
    }

    @Override
    public void cacheVideoAd(Context context) {
        // Each call replaces the previous RewardVideoAD and its listener. The listener reads
        // mCallback when an event fires, so it reaches whatever callback the latest showVideoAd
        // stored.
        rewardVideoAD = new RewardVideoAD(context, getAppId(context), mLocalAdInfo.adVideoCode, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                Log.e(TAG, "[onADLoad]");
            }

            @Override
            public void onVideoCached() {
                Log.e(TAG, "[onVideoCached]");
            }

            @Override
            public void onADShow() {
                Log.e(TAG, "[onADShow]");
            }

            @Override
            public void onADExpose() {

            }

            @Override
            public void onReward() {

            }

            // A click reports completion too; the callback is then dropped so close does not
            // report it again for the same showing.
            @Override
            public void onADClick() {
                Log.e(TAG, "[onADClick]");
                if (mCallback != null) {
                    mCallback.onComplete();
                    mCallback = null;
                }
            }

            @Override
            public void onVideoComplete() {
                Log.e(TAG, "[onVideoComplete]");
            }

            // The callback is not cleared here, so it stays set for a later showing unless a new
            // one replaces it.
            @Override
            public void onADClose() {
                Log.e(TAG, "[onADClose]");
                if (mCallback != null) {
                    mCallback.onComplete();
                }
            }

            @Override
            public void onError(AdError adError) {
                // Load errors only log; the stored callback's onError is not called.
                Log.e(TAG, "[errorMsg]" + adError.getErrorMsg() + "[errorCode]" + adError.getErrorCode());
            }
        }, false);
        rewardVideoAD.loadAD();
    }


    @Override
    public void loadExpressAd(final Activity context, final FrameLayout frameLayout, final IAdLoadCallback callback) {

        // Clears the container before loading, so the previous ad disappears while the new one is
        // requested.
        frameLayout.removeAllViews();
        refreshAd(context, frameLayout);
    }

    private void refreshAd(final Activity activity, final FrameLayout container) {

        // Fixed width of 340, paired with ADSize.AUTO_HEIGHT in the request.
        int width = 340;
        try {
            nativeExpressAD = new NativeExpressAD(activity, new ADSize(width, ADSize.AUTO_HEIGHT),
                    getAppId(activity), mLocalAdInfo.adCardCode, new NativeExpressAD.NativeExpressADListener() {
                @Override
                public void onADLoaded(List<NativeExpressADView> adList) {
                    Log.i(TAG, "onADLoaded: " + adList.size());
                    // The previous view is destroyed before the new one replaces it. The container
                    // is then made visible and emptied, so only this ad shows.
                    if (nativeExpressADView != null) {
                        nativeExpressADView.destroy();
                    }
                    if (container.getVisibility() != View.VISIBLE) {
                        container.setVisibility(View.VISIBLE);
                    }
                    if (container.getChildCount() > 0) {
                        container.removeAllViews();
                    }
                    // Only the first view in the list is used, matching the single ad requested by
                    // loadAD(1).
                    nativeExpressADView = adList.get(0);
                    Log.i(TAG, "onADLoaded, video info: " + getAdInfo(nativeExpressADView));
                    container.addView(nativeExpressADView);
                    // Render runs after addView, and the render callbacks below take no further
                    // action.
                    nativeExpressADView.render();
                }

                @Override
                public void onRenderFail(NativeExpressADView adView) {
                }

                @Override
                public void onRenderSuccess(NativeExpressADView adView) {
                }

                @Override
                public void onADExposure(NativeExpressADView adView) {
                }

                @Override
                public void onADClicked(NativeExpressADView adView) {
                    Log.e(TAG, "[onADClicked]");
                }

                @Override
                public void onADClosed(NativeExpressADView adView) {
                    Log.e(TAG, "[onADClosed]");
                }

                @Override
                public void onADLeftApplication(NativeExpressADView adView) {
                }

                @Override
                public void onNoAD(AdError error) {
                    Log.e(TAG, "[errorMsg]" + error.getErrorMsg() + "[errorCode]" + error.getErrorCode());
                }

                @Override
                public void onADOpenOverlay(NativeExpressADView adView) {
                }

                @Override
                public void onADCloseOverlay(NativeExpressADView adView) {

                }
            });
            nativeExpressAD.setMinVideoDuration(0);
            nativeExpressAD.setMaxVideoDuration(0);
            nativeExpressAD.setVideoPlayPolicy(1);
            // Requests one ad; the result arrives in onADLoaded or onNoAD.
            nativeExpressAD.loadAD(1);
        } catch (NumberFormatException e) {
        }
    }

    @Override
    public void onDestroy() {
        // Releases the current express view before the video callback is dropped.
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
        mCallback = null;
    }

    /**
     * Builds a one-line summary of title, description and pattern type for logging, and logs eCPM
     * and video duration along the way. It returns null when the view has no bound data.
     */
    private String getAdInfo(NativeExpressADView nativeExpressADView) {
        AdData adData = nativeExpressADView.getBoundData();
        if (adData != null) {
            String title = adData.getTitle();
            String desc = adData.getDesc();
            int patternType = adData.getAdPatternType(); // 广告样式的类型
            Log.d(TAG, "eCPM = " + adData.getECPM() + " , eCPMLevel = " + adData.getECPMLevel()
                    + " , videoDuration = " + adData.getVideoDuration());
            return "title:" + title + ",desc:" + desc + ",patternType:" + patternType;
        }
        return null;
    }


}
