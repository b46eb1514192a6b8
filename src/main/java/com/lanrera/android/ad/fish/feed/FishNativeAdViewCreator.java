/*
 * Adapts one CustomNativeAd to ZxAdViewCreator. resolveView returns the SDK media view for
 * native-express ads and otherwise the base class's getView. Construction marks banner configs
 * with the small banner view type and wires the NativeAd's event and dislike listeners to the
 * config's AdListener, which turns impressions, clicks and video start and end into exposure,
 * click and stats calls. The media view is fetched once and cached, so resolveView, convertAd and
 * isVideo all share one view instance.
 */
package com.lanrera.android.ad.fish.feed;

import android.text.TextUtils;
import android.view.View;

import com.anythink.core.api.ATAdInfo;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.NativeAd;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.ZxAdViewCreator;
import com.lanrera.android.ad.base.ZxAdViewType;
import com.lanrera.android.ad.base.ZxViewAdData;
import com.lanrera.android.ad.base.banner.BannerAdConfig;
import com.lanrera.android.ad.fish.FishAdUtils;
import com.lanrera.android.ad.fish.FishLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 鱼塘广告渲染
 */
public class FishNativeAdViewCreator extends ZxAdViewCreator {

    private NativeAd nativeAd;
    private CustomNativeAd customNativeAd;
    private View mediaView;

    public FishNativeAdViewCreator(IAdConfig adConfig, NativeAd nativeAd, CustomNativeAd customNativeAd) {
        super(adConfig, customNativeAd);
        this.nativeAd = nativeAd;
        this.customNativeAd = customNativeAd;
        // Runs after the super constructor, so the banner type overrides whatever view type the
        // config had.
        applyBannerType();
        // The listener is captured here and used in the callbacks without a null check, so the
        // config must carry one.
        bindListeners(adConfig.getListener());
    }

    private void applyBannerType() {
        if (mAdConfig instanceof BannerAdConfig) {
            mAdConfig.setAdViewType(ZxAdViewType.AD_VIEW_BANNER_SMALL_CSJ);
        }
    }

    private boolean isNativeExpress(CustomNativeAd nativeAd) {
        // A null ad is treated as not native-express.
        return (nativeAd != null) ? nativeAd.isNativeExpress() : false;
    }

    protected View resolveView() {
        // For native-express ads the SDK's media view is the whole ad, so the base class view is
        // not built.
        if (isNativeExpress(customNativeAd)) {
            return getMediaView(customNativeAd);
        }
        return getView();
    }

    protected ZxViewAdData convertAd(CustomNativeAd object) {
        ZxViewAdData report = new ZxViewAdData();
        // Only ads that are not native-express have their fields copied; an express ad returns
        // empty data and only logs.
        if (!isNativeExpress(object)) {
            report.setTitle(object.getTitle());
            report.setDesc(object.getDescriptionText());

            List<String> images = new ArrayList<>();
            // A one-item image list holding the main image URL, which is added even if it is null.
            images.add(object.getMainImageUrl());
            report.setImageList(images);
            //设置广告view
            report.setAdView(getMediaView(object));
            String buttonText = object.getCallToActionText();
            // An empty or null call-to-action falls back to the fixed button text.
            report.setButtonText(TextUtils.isEmpty(buttonText) ? "查看详情" : buttonText);
        } else {
            FishLogger.log("CustomNativeAd.isNativeExpress() == true");
        }
        return report;
    }

    private View getMediaView(CustomNativeAd object) {
        // The first non-null result is cached, and later calls return it whatever ad is passed in;
        // a null result is not cached, so the next call asks the ad again.
        if (mediaView == null) {
            mediaView = object.getAdMediaView();
        }
        return mediaView;
    }

    @Override
    protected boolean customAdType() {
        return false;
    }

    @Override
    public boolean isVideo(Object object) {
        // An ad counts as video exactly when it has a media view; the argument must be a
        // CustomNativeAd.
        return hasMediaView((CustomNativeAd) object);
    }

    @Override
    public boolean needAdCorner() {
        return false;
    }

    @Override
    protected ZxViewAdData convert2ZXFeedAdData(Object view) {
        return convertAd((CustomNativeAd) view);
    }

    public boolean hasMediaView(CustomNativeAd customNativeAd) {
        return getMediaView(customNativeAd) != null;
    }

    @Override
    public void setTheme(boolean isNight) {
        // Native-express ads are drawn by the SDK, so the theme is applied only to views built by
        // the base class.
        if (!isNativeExpress(customNativeAd)) {
            super.setTheme(isNight);
        }
    }

    private void bindListeners(AdListener listener) {
        // 广告状态监听
        nativeAd.setNativeEventListener(new ATNativeEventListener() {
            @Override
            public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                FishLogger.log("onAdImpressed:" + FishAdUtils.describeAdInfo(entity));
                // An impression is reported to the listener as an exposure.
                listener.onAdExposed();
            }

            @Override
            public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                FishLogger.log("onAdClicked:" + FishAdUtils.describeAdInfo(entity));
                listener.onAdClicked();
            }

            @Override
            public void onAdVideoStart(ATNativeAdView view) {
                FishLogger.log("onAdVideoStart");
                // Video start and end are sent as named stats events with no extra data.
                listener.onAdStats("ad_video_play_start", null);
            }

            @Override
            public void onAdVideoEnd(ATNativeAdView view) {
                FishLogger.log("onAdVideoEnd");
                listener.onAdStats("ad_video_play_complete", null);
            }

            @Override
            public void onAdVideoProgress(ATNativeAdView view, int progress) {
                // Progress is only logged, not passed to the listener.
                FishLogger.log("onAdVideoProgress:" + progress);
            }
        });

        nativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
            @Override
            public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {
                // The close button click is only logged; the listener is not told.
                FishLogger.log("onAdCloseButtonClick:" + FishAdUtils.describeAdInfo(entity));
            }
        });
    }
}
