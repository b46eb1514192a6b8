/*
 * Banner variant of the shared Fish native request: once the base class has built the ad views, it
 * passes them, together with this request, to the banner listener's onAdViewCreated.
 */
package com.lanrera.android.ad.fish.banner;

import android.view.View;

import com.lanrera.android.ad.base.banner.BannerAdConfig;
import com.lanrera.android.ad.base.banner.ZXBannerAdListenerWrapper;
import com.lanrera.android.ad.fish.feed.FishNativeAdRequest;

import java.util.List;

class FishBannerAdRequest extends FishNativeAdRequest<ZXBannerAdListenerWrapper, BannerAdConfig> {

    FishBannerAdRequest(BannerAdConfig adConfig) {
        super(adConfig);
    }

    @Override
    protected void onAdViewReady(List<View> adViews) {
        listener.onAdViewCreated(adViews, this);
    }
}
