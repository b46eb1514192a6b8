/*
 * Loads one native ad through ATNative and reports each stage to the config's listener. The
 * constructor starts the SDK load and fills the listener's event bean. The SDK then calls back
 * onNativeAdLoaded, which builds views through NativeAdRenderHelper and hands them to the
 * subclass, or onNativeAdLoadFail, which maps the error to a code. release, onResume, onPause and
 * setTheme forward to the helper once it exists. After release the listener is null, so callbacks
 * that arrive later report nothing.
 */
package com.lanrera.android.ad.fish.feed;

import android.view.View;

import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.BaseAdConfig;
import com.lanrera.android.ad.fish.FishAdUtils;
import com.lanrera.android.ad.fish.FishLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FishNativeAdRequest<L extends AdListenerWrapper<?>, C extends BaseAdConfig>
        implements ATNativeNetworkListener, AdRequest {

    private ATNative atNative;
    protected L listener;
    protected C config;
    private NativeAdRenderHelper adRenderer;

    public FishNativeAdRequest(C config) {
        this.config = config;
        // An unchecked cast: the config's listener must be an instance of the subclass's listener
        // type L.
        this.listener = (L) config.getListener();

        String adUnitId = config.getAdSlotId();
        atNative = new ATNative(config.getActivity(), adUnitId, this);
        Map<String, Object> localMap = new HashMap<>();
        localMap.put("tt_image_height", (int) 0);
        localMap.put("gdtad_height", (int) -2);
        // The local extras are set on atNative before makeAdRequest, so they are already in place
        // when the load starts.
        atNative.setLocalExtra(localMap);
        atNative.makeAdRequest();

        listener.getEventBean().mAdSlotId = adUnitId;
        // Exactly one ad is requested per request object.
        listener.getEventBean().mRequestAdCount = 1;
        listener.getEventBean().adSdkRequestTime = System.currentTimeMillis();
        listener.getEventBean().adMaterialType = "pic_txt";
        listener.onAdRequest();
    }

    @Override
    public void onNativeAdLoaded() {
        FishLogger.log("onNativeAdLoaded");
        // The listener is null once release has run, so a load that finishes afterwards is
        // ignored.
        if (listener == null) {
            return;
        }
        NativeAd nativeAd = atNative.getNativeAd();
        if (nativeAd == null) {
            // The SDK reported a load but gave no ad, which becomes error -3004.
            notifyAdError(-3004, "no_ad_info_error");
            return;
        }

        List<View> viewList = buildAdViews(nativeAd);
        // Success counts only when a view was built: response time and success count are recorded,
        // onAdRequestSuccess fires, and only then does the subclass get the views.
        if (viewList.size() > 0) {
            listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
            listener.getEventBean().mRequestSuccessAdCount = 1;
            listener.onAdRequestSuccess(this);
            onAdViewReady(viewList);
        } else {
            // The ad loaded but rendering produced no view, which becomes error -8001.
            notifyAdError(-8001, "ad_render_error");
        }
    }

    private void notifyAdError(int errorCode, String errorMsg) {
        // After release, errors are dropped instead of reported.
        if (listener != null) {
            listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
            listener.onAdRequestError(errorCode, errorMsg, this);
        }
    }

    /**
     * 广告 View 准备好后通知子类
     */
    protected abstract void onAdViewReady(List<View> adViews);

    /**
     * 创建广告 View
     */
    private List<View> buildAdViews(NativeAd nativeAd) {
        // Stored in a field so release, onResume, onPause and setTheme can reach the ad that was
        // just rendered.
        adRenderer = new NativeAdRenderHelper(nativeAd);
        adRenderer.applyTheme(config.isNightTheme());
        List<View> viewList = new ArrayList<>();
        View adView = adRenderer.createAdView(config);
        if (adView != null) {
            viewList.add(adView);
        }
        return viewList;
    }

    @Override
    public void onNativeAdLoadFail(AdError adError) {
        // AdError.printStackTrace returns a string here and is written into the log line.
        FishLogger.log("onNativeAdLoadFail:" + adError.printStackTrace());
        // The SDK's string code is parsed, so a non-numeric code is reported as -8000.
        notifyAdError(FishAdUtils.parseErrorCode(adError.getCode()), adError.getDesc());
    }

    @Override
    public void release() {
        // The listener is cleared first, so callbacks that arrive during or after teardown have
        // nobody to notify.
        listener = null;
        if (adRenderer != null) {
            adRenderer.destroyAd();
            adRenderer = null;
        }
    }

    @Override
    public void onResume() {
        if (adRenderer != null) {
            adRenderer.resumeAd();
        }
    }

    @Override
    public void onPause() {
        if (adRenderer != null) {
            adRenderer.pauseAd();
        }
    }

    @Override
    public void setTheme(boolean nightTheme) {
        // The theme is stored on the config as well as pushed to any live renderer, so the config
        // stays in step even before the ad loads.
        config.setTheme(nightTheme);
        if (adRenderer != null) {
            adRenderer.applyTheme(nightTheme);
        }
    }
}
