/*
 * Loads a native ad through the ad SDK and gives the result to the framework as a
 * CustomMobiNativeAd. Every load reports onAdDataLoaded first. Only the first call creates
 * MobiNative, registers the static and video renderers, and sends the request. onNatiLoad wraps
 * the view it receives and passes it to onAdCacheLoaded, and clicks reach the framework through
 * notifyAdClicked on the most recent wrapper.
 */
package com.anythink.core.api;

import android.content.Context;
import android.view.View;

import com.anythink.nativead.unitgroup.api.CustomNativeAdapter;
import com.raldeto.component.MobiNative;
import com.raldeto.download.Manager;
import com.raldeto.export.MediaViewBinder;
import com.raldeto.export.MobiNatListener;
import com.raldeto.export.NatiErrorCode;
import com.raldeto.export.ViewBinder;
import com.mobi.fish.polymeric.LogUtils;

import java.util.Map;

public class CustomMobiNativeAdapter extends CustomNativeAdapter {

    private MobiNative mobiNative;
    private String unitId;
    private CustomNativeAdapter adapter = this;
    private String tag = getClass().getSimpleName();

    private CustomMobiNativeAd customMobiNativeAd;

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> map, Map<String, Object> map1) {

        // This is reported before unitId is read or any request is made, so it fires even when the
        // request fails later.
        if (mLoadListener != null) {
            mLoadListener.onAdDataLoaded();
        }
        unitId = (String) map.get("unitId");
        // Only the first call builds the ad and sends a request. Later calls update unitId and
        // repeat onAdDataLoaded but send no new request.
        if (mobiNative == null) {
            mobiNative = new MobiNative(context, unitId, new MobiNatListener() {
                @Override
                public void onNatiLoad(View view) {
                    LogUtils.w(tag, "mobi native: onNatiLoad");
                    // A null view ends the callback with no success or error reported, so the
                    // framework never hears the result of that load.
                    if (view == null) {
                        return;
                    }
                    // Replaces any earlier wrapper, so onClick always notifies the most recently
                    // loaded ad.
                    customMobiNativeAd = new CustomMobiNativeAd(view);
                    if (mLoadListener != null) {
                        mLoadListener.onAdCacheLoaded(customMobiNativeAd);
                    }
                }

                @Override
                public void onNatiFail(NatiErrorCode errorCode) {
                    LogUtils.w(tag, "mobi natiFailed");
                    if (mLoadListener != null) {
                        mLoadListener.onAdLoadError(String.valueOf(errorCode.getIntCode()), errorCode.toString());
                    }
                }

                @Override
                public void onImpression(View view) {
                    LogUtils.w(tag, "mobi nati impression");
                }

                @Override
                public void onClick(View view) {
                    LogUtils.w(tag, "mobi nati:click");
                    if (customMobiNativeAd != null) {
                        customMobiNativeAd.notifyAdClicked();
                    }
                }
            });

            // This must come after mobiNative is assigned, because registerViewBinder does nothing
            // while it is null, and before makeRequest.
            registerViewBinder();
            mobiNative.makeRequest();
        }
    }

    private void registerViewBinder() {
        if (mobiNative != null) {
            // Both binders use the same title, text, icon and call-to-action ids. The static
            // layout binds a main image, and the video layout binds a media container instead.
            ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_ad_list_item)
                    .titleId(R.id.native_title)
                    .textId(R.id.native_text)
                    .mainImageId(R.id.native_main_image)
                    .iconImageId(R.id.native_icon_image)
                    .callToActionId(R.id.native_cta)
                    .build();
            // 视频
            MediaViewBinder mediaViewBinder = new MediaViewBinder.Builder(R.layout.video_ad_list_item_bak)
                    .titleId(R.id.native_title)
                    .textId(R.id.native_text)
                    .mediaLayoutId(R.id.native_media_layout)
                    .iconImageId(R.id.native_icon_image)
                    .callToActionId(R.id.native_cta)
                    .build();
            mobiNative.registerRenderer(viewBinder, mediaViewBinder);
        }
    }

    @Override
    public void destory() {
        if (mobiNative != null) {
            mobiNative.destroy();
        }
    }

    @Override
    public String getNetworkPlacementId() {
        return unitId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return String.valueOf(Manager.NV);
    }

    @Override
    public String getNetworkName() {
        return "Fish";
    }
}
