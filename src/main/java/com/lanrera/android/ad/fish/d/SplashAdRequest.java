/*
 * Requests a splash ad through the AnyThink SDK into a layout it builds itself, and relays SDK
 * events to the app's splash listener wrapper. The constructor picks the view type from the
 * position code and builds the layout inside the config's container. It then creates the
 * ATSplashAd against the inner ad container, stamps the request time and fires onAdRequest.
 * Callbacks arrive on this object, which is also the AdRequest handed back to the wrapper. release
 * drops the activity, container and listener and destroys the SDK ad.
 */
package com.lanrera.android.ad.fish.d;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.ZxAdViewType;
import com.lanrera.android.ad.base.splash.SplashAdConfig;
import com.lanrera.android.ad.base.splash.ZXSplashAdListenerWrapper;
import com.lanrera.android.ad.fish.FishAdUtils;
import com.lanrera.android.ad.fish.FishLogger;
import com.lanrera.android.ad.fish.R;

public class SplashAdRequest implements ATSplashAdListener, AdRequest {

    private SplashAdConfig splashConfig;
    private ATSplashAd splashAd;
    private boolean normalStyle = true;
    private ViewGroup container;
    private ZXSplashAdListenerWrapper listener;
    private Activity activity;

    /**
     * The field assignments must come first, because createContainer reads splashConfig and the
     * container field.
     */
    SplashAdRequest(SplashAdConfig adConfig) {
        this.splashConfig = adConfig;
        this.activity = adConfig.getActivity();
        this.container = adConfig.getContainer();
        this.listener = (ZXSplashAdListenerWrapper) adConfig.getListener();
        ZxAdViewType type = ZxAdViewType.AD_VIEW_SPLASH;
        switch (adConfig.getPositionCode()) {
            // ad_float_dialog clears normalStyle and falls through to the float-dialog type, as do
            // the two read-splash codes; any other code keeps AD_VIEW_SPLASH.
            case ad_float_dialog:
                normalStyle = false;
            case reader_pop_splash:
            case ad_task_read_splash:
                type = ZxAdViewType.AD_VIEW_SPLASH_FLOAT_DIALOG;
                break;
        }
        // The view type is stored on the config before the view creator receives that same config.
        adConfig.setAdViewType(type);
        //主动创建广告布局
        ViewGroup container = createContainer();
        String adSlotId = adConfig.getAdSlotId();
        splashAd = new ATSplashAd(activity, container, adSlotId, this);
        listener.getEventBean().adSdkRequestTime = System.currentTimeMillis();
        listener.onAdRequest();
    }

    /**
     * Inflates the splash layout through SplashAdViewCreator with no ad data and hides the skip
     * view when the layout has one. It replaces whatever the config container held with this
     * layout and returns the ad container inside it. A null config container throws
     * NullPointerException.
     */
    private ViewGroup createContainer() {
        SplashAdViewCreator adViewCreator = new SplashAdViewCreator(splashConfig, null);
        View viewRoot = adViewCreator.getView();
        View skipView = viewRoot.findViewById(R.id.skip_view);
        if (skipView != null) {
            skipView.setVisibility(View.GONE);
        }
        container.removeAllViews();
        container.addView(viewRoot);
        return adViewCreator.getAdContainer(viewRoot);
    }

    @Override
    public void onAdLoaded() {
        FishLogger.log("onAdLoaded");
        // After release all three are null, so a late load is ignored.
        if (listener != null && activity != null && container != null) {
            listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
            // A successful splash load always counts exactly one ad.
            listener.getEventBean().mRequestSuccessAdCount = 1;
            listener.onAdRequestSuccess(this);
        }
    }

    @Override
    public void onNoAdError(AdError adError) {
        FishLogger.log("onNoAdError:" + adError.printStackTrace());
        if (listener != null) {
            listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
            listener.onAdRequestError(FishAdUtils.parseErrorCode(adError.getCode()), adError.getDesc(), this);
        }
    }

    @Override
    public void onAdShow(ATAdInfo entity) {
        FishLogger.log("onAdShow: " + FishAdUtils.describeAdInfo(entity));
        if (listener != null) {
            listener.onAdExposed();
        }
    }

    @Override
    public void onAdClick(ATAdInfo entity) {
        FishLogger.log("onAdClick: " + FishAdUtils.describeAdInfo(entity));
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    public void onAdDismiss(ATAdInfo entity) {
        FishLogger.log("onAdDismiss: " + FishAdUtils.describeAdInfo(entity));
        if (listener != null) {
            listener.onADDismissed();
        }
    }

    @Override
    public void onAdTick(long millis) {
        FishLogger.log("onAdTick: " + millis);
    }

    /**
     * After this, every callback hits a null check or only logs.
     */
    @Override
    public void release() {
        // 释放对于Activity、容器和监听器的引用
        activity = null;
        container = null;
        listener = null;
        splashAd.onDestory();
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
