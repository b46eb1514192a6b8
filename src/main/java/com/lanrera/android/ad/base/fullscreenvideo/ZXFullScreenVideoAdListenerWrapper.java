/*
 * Wraps a full-screen video listener. Each callback is logged, tracking events go through the
 * inherited onEvent for close, completion, skip and exposure, and the call is forwarded to the
 * wrapped listener when one is set.
 */
package com.lanrera.android.ad.base.fullscreenvideo;

import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.logger.Logger;

public class ZXFullScreenVideoAdListenerWrapper extends AdListenerWrapper<ZXFullScreenVideoAdListener> implements ZXFullScreenVideoAdListener {

    public ZXFullScreenVideoAdListenerWrapper(IAdConfig config) {
        super(config);
    }

    @Override
    public void onVideoAdClose() {
        Logger.d("ZxAdLogger", "ZXFullScreenVideoAdListenerWrapper --- onVideoAdClose() called");
        // The event is sent before the null check, so a close is tracked even when no listener is
        // attached; completion and skip follow the same order.
        onEvent("ad_close");
        if (mListener == null) {
            return;
        }
        mListener.onVideoAdClose();
    }

    @Override
    public void onVideoComplete() {
        Logger.d("ZxAdLogger", "ZXFullScreenVideoAdListenerWrapper --- onVideoComplete() called");
        onEvent("ad_video_play_complete");
        if (mListener == null) {
            return;
        }
        mListener.onVideoComplete();
    }

    @Override
    public void onVideoSkipped() {
        Logger.d("ZxAdLogger", "ZXFullScreenVideoAdListenerWrapper --- onVideoSkipped() called");
        onEvent("ad_skip");
        if (mListener == null) {
            return;
        }
        mListener.onVideoSkipped();
    }

    @Override
    public void onVideoLoad(ZXFullScreenVideoAd fullScreenVideoAd) {
        // Load and cache send no tracking event; they only log and forward the ad handle.
        Logger.d("ZxAdLogger", "ZXFullScreenVideoAdListenerWrapper --- onVideoLoad() called");
        if (mListener == null) {
            return;
        }
        mListener.onVideoLoad(fullScreenVideoAd);
    }

    @Override
    public void onVideoAdCached(ZXFullScreenVideoAd fullScreenVideoAd) {
        Logger.d("ZxAdLogger", "ZXFullScreenVideoAdListenerWrapper --- onVideoAdCached() called");
        if (mListener == null) {
            return;
        }
        mListener.onVideoAdCached(fullScreenVideoAd);
    }

    @Override
    public void onAdExposed() {
        // Runs the base exposure handling first and then records the video play start, so exposing
        // a full-screen video also counts as playback starting.
        super.onAdExposed();
        onEvent("ad_video_play_start");
    }
}
