/*
 * Connects a rewarded-video SDK to the CustomRewardVideoAdapter contract. Loading initializes the
 * SDK with an Activity, then builds a MobiReVideos object and routes its events to the inherited
 * listeners. It then requests the video for the unit id read from serverExtras. The unitId and
 * videos fields set during loading are what isAdReady, show and getNetworkPlacementId read later,
 * so show does nothing until a load's init callback has run. Load progress goes to mLoadListener;
 * playback, click, close and reward events go to mImpressionListener.
 */
package com.anythink.core.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.raldeto.common.SdkInitializationListener;
import com.raldeto.component.MobiReVideos;
import com.raldeto.component.MobiSdk;
import com.raldeto.download.Manager;
import com.raldeto.export.MobiErrorCode;
import com.raldeto.export.MobiReVideoListener;
import com.raldeto.export.MobiReward;
import com.mobi.fish.polymeric.LogUtils;
import com.mobi.fish.polymeric.TOSDK;

import java.util.Map;
import java.util.Set;

public class CustomMobiVideoAdapter extends CustomRewardVideoAdapter {

    private CustomRewardVideoAdapter adapter = this;
    private String unitId;
    private MobiReVideos videos;
    /**
     * Simple class name used as the log tag for every message this adapter writes.
     */
    private String tag = getClass().getSimpleName();
    private boolean isVideoInit;

    public CustomMobiVideoAdapter() {
        LogUtils.w(tag,"mobi CustomMobiVideoAdapter: create");
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras) {
        LogUtils.w(tag,"mobi loadCustomNetworkAd: exec, is Activity?"+(context instanceof Activity));
        // Only an Activity context goes on; any other context returns without notifying either
        // listener.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Stored in a field because show and isAdReady need the same id later; null if
            // serverExtras has no "unitId" entry.
            unitId = (String) serverExtras.get("unitId");


            LogUtils.w(tag, "unitId:" + unitId);

            MobiSdk.initializeReVideo(activity, TOSDK.sdkConfiguration, new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    LogUtils.w(tag,"mobi video onInitializationFinished");

                    // Each init callback replaces any earlier instance, so readiness and showing
                    // always refer to the most recent load.
                    videos = new MobiReVideos();
                    videos.setReVideoListener(new MobiReVideoListener() {

                        @Override
                        public void onReVideoLoadSuccess(String unitId) {
                            LogUtils.w(tag,"mobi vodeo: onReVideoLoadSuccess");
                            if (mLoadListener != null) {
                                mLoadListener.onAdCacheLoaded();
                            }
                        }

                        @Override
                        public void onReVideoLoadFailure(String unitId, MobiErrorCode errorCode) {
                            LogUtils.w(tag,"mobi vodeo: onReVideoLoadFailure"+errorCode.getIntCode()+","+errorCode.toString());
                            if (mLoadListener != null) {
                                // String.valueOf on a non-null object calls its toString, so both
                                // arguments get the same text, while the log line above also
                                // includes getIntCode.
                                mLoadListener.onAdLoadError(String.valueOf(errorCode), errorCode.toString());
                            }
                        }

                        @Override
                        public void onReVideoStarted(String unitId) {
                            LogUtils.w(tag,"mobi vodeo: onReVideoStarted");
                            if (mImpressionListener != null) {
                                mImpressionListener.onRewardedVideoAdPlayStart();
                            }
                        }

                        @Override
                        public void onReVideoPlaybackError(String unitId, MobiErrorCode errorCode) {
                            LogUtils.w(tag,"mobi vodeo: onReVideoPlaybackError");
                            if (mImpressionListener != null) {
                                mImpressionListener.onRewardedVideoAdPlayFailed(String.valueOf(errorCode), errorCode.toString());
                            }
                        }

                        @Override
                        public void onReVideoClicked(String unitId) {
                            LogUtils.w(tag,"mobi vodeo: onReVideoClicked");
                            if (mImpressionListener != null) {
                                mImpressionListener.onRewardedVideoAdPlayClicked();
                            }
                        }

                        @Override
                        public void onReVideoDownStart(String unitId) {
                            LogUtils.w(tag,"mobi vodeo: onReVideoDownStart");
                            if (mLoadListener != null) {
                                // The start of the video download is reported as data loaded, so
                                // together with the call after loadVideo this may fire twice per
                                // load.
                                mLoadListener.onAdDataLoaded();
                            }
                        }

                        @Override
                        public void onReVideoClosed(String unitId) {
                            LogUtils.w(tag,"mobi vodeo: onReVideoClosed");
                            if (mImpressionListener != null) {
                                mImpressionListener.onRewardedVideoAdClosed();
                            }
                        }

                        @Override
                        public void onReVideoCompleted(Set<String> rewardSets, MobiReward reward) {
                            LogUtils.w(tag,"mobi vodeo: onReVideoCompleted");
                            if (mImpressionListener != null) {
                                mImpressionListener.onReward();
                            }
                        }
                    });
                    // The listener is attached before this request so that no result callback is
                    // missed; success or failure arrives through it.
                    videos.loadVideo(activity, unitId);

                    // Reported immediately after requesting the video, before the SDK has
                    // signalled download start or success.
                    if (mLoadListener != null) {
                        mLoadListener.onAdDataLoaded();
                    }
                }

                // Failure is only logged; neither listener receives an error for this load.
                public void onInitializationFailed(int errorCode) {
                    LogUtils.w(tag,"mobi vodeo init: onInitializationFailed");
                }
            });

        }

    }

    @Override
    public String getNetworkPlacementId() {
        return unitId;
    }

    @Override
    public String getNetworkSDKVersion() {
        // The SDK's Manager.NV value, converted to text.
        return String.valueOf(Manager.NV);
    }

    @Override
    public String getNetworkName() {
        return "Fish";
    }

    @Override
    public void show(Activity activity) {
        // The readiness check also covers the case where videos is still null, so calling show
        // before a finished load does nothing.
        if (isAdReady()) {
            videos.showVideo(unitId);
        }
    }

    @Override
    public boolean isAdReady() {
        // False until the init callback has created videos; after that the SDK decides whether the
        // unit id is loaded.
        return videos != null && videos.isLoaded(unitId);
    }

    @Override
    public void destory() {

    }
}
