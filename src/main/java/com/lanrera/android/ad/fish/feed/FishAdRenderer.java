/*
 * Renders one Fish native ad for the SDK's renderer interface. createView supplies a full-width
 * root, and renderIntoView builds a FishNativeAdViewCreator, passes its view through
 * NativeAdContainer and adds the result to that root. The same NativeAdContainer is later asked by
 * NativeAdRenderHelper for the click views and the final ad view, so getViews and attachAdView
 * depend on state stored during rendering. destroyAd and applyTheme act on the ad and the creator
 * from the latest render.
 */
package com.lanrera.android.ad.fish.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.nativead.api.ATNativeAdRenderer;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.NativeAd;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.lanrera.android.ad.base.IAdConfig;

import java.util.List;

class FishAdRenderer implements ATNativeAdRenderer<CustomNativeAd> {

    /**
     * Set on each render and cleared by destroyAd, so a second destroyAd does nothing.
     */
    private CustomNativeAd customNativeAd;
    private final IAdConfig config;
    private final NativeAd nativeAd;
    private FishNativeAdViewCreator viewCreator;
    /**
     * One container per renderer; it remembers where the marked ad container view was taken from,
     * so attachAdView can put the ATNativeAdView back in that place.
     */
    private NativeAdContainer container;

    FishAdRenderer(IAdConfig adConfig, NativeAd nativeAd) {
        container = new NativeAdContainer();
        config = adConfig;
        this.nativeAd = nativeAd;
    }

    @Override
    public View createView(Context context, int networkType) {
        return new AdContainerLayout(context).applyFullWidthLayout();
    }

    @Override
    public void renderAdView(View view, CustomNativeAd ad) {
        renderIntoView(view, ad);
    }

    public void renderIntoView(View view, CustomNativeAd ad) {
        customNativeAd = ad;
        // Each render makes a new creator, and applyTheme then reaches that newest one.
        viewCreator = new FishNativeAdViewCreator(config, nativeAd, ad);
        View adContainer = viewCreator.resolveView();
        // The cast needs resolveView to return a ViewGroup, including the media view returned for
        // native-express ads.
        View containerView = container.attachAdContainer(viewCreator, (ViewGroup) adContainer);
        ((ViewGroup) view).addView(containerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public View attachAdView(ATNativeAdView atNativeAdView) {
        return container.attachAdView(atNativeAdView);
    }

    public List<View> getViews(ATNativeAdView atNativeAdView) {
        return container.getViews(atNativeAdView);
    }

    public void destroyAd() {
        if (customNativeAd != null) {
            customNativeAd.destroy();
            customNativeAd = null;
        }
    }

    /**
     * Before the first render there is no creator, so the theme call is dropped.
     */
    void applyTheme(boolean nightTheme) {
        if (viewCreator != null) {
            viewCreator.setTheme(nightTheme);
        }
    }

    /**
     * Root view given to the SDK; it matches the parent's width and wraps its content's height.
     */
    private static class AdContainerLayout extends FrameLayout {
        public AdContainerLayout(Context context) {
            super(context);
        }

        public AdContainerLayout applyFullWidthLayout() {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return this;
        }
    }
}
