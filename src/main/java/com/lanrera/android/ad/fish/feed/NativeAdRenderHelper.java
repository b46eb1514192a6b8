/*
 * Owns one NativeAd and the FishAdRenderer made for it. createAdView renders the ad into a new
 * ATNativeAdView, registers the renderer's click views with prepare, and returns the view from
 * attachAdView. destroyAd, resumeAd and pauseAd forward lifecycle calls to the ad, and applyTheme
 * reaches the renderer only after createAdView has run.
 */
package com.lanrera.android.ad.fish.feed;

import android.view.View;

import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.NativeAd;
import com.lanrera.android.ad.base.BaseAdConfig;

class NativeAdRenderHelper {

    private final NativeAd nativeAd;
    private FishAdRenderer renderer;

    NativeAdRenderHelper(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    View createAdView(BaseAdConfig adConfig) {
        ATNativeAdView nativeAdView = new ATNativeAdView(adConfig.getActivity());
        renderer = new FishAdRenderer(adConfig, nativeAd);
        nativeAd.renderAdView(nativeAdView, renderer);
        // getViews reads the container view stored by the render step, so prepare comes after
        // renderAdView.
        nativeAd.prepare(nativeAdView, renderer.getViews(nativeAdView), null);
        return renderer.attachAdView(nativeAdView);
    }

    void destroyAd() {
        nativeAd.destory();
        if (renderer != null) {
            // The ad object is destroyed first, then the renderer's custom ad, and the renderer is
            // dropped so applyTheme becomes a no-op.
            renderer.destroyAd();
            renderer = null;
        }
    }

    void resumeAd() {
        nativeAd.onResume();
    }

    void pauseAd() {
        nativeAd.onPause();
    }

    void applyTheme(boolean nightTheme) {
        if (renderer != null) {
            renderer.applyTheme(nightTheme);
        }
    }
}
