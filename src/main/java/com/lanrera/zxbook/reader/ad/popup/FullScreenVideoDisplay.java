/*
 * Adapts a loaded full-screen video ad to AdDisplay: show plays it on the given activity, and
 * dismiss has no effect, so a discarded video ad is simply dropped.
 */
package com.lanrera.zxbook.reader.ad.popup;

import android.support.v4.app.FragmentActivity;

import com.lanrera.android.ad.base.fullscreenvideo.ZXFullScreenVideoAdListener;

class FullScreenVideoDisplay implements AdDisplay {
    private final ZXFullScreenVideoAdListener.ZXFullScreenVideoAd videoAd;

    FullScreenVideoDisplay(ZXFullScreenVideoAdListener.ZXFullScreenVideoAd videoAd) {
        this.videoAd = videoAd;
    }

    @Override
    public void show(FragmentActivity activity) {
        videoAd.showVideoAd(activity);
    }

    @Override
    public void dismiss() {
        //do nothing
    }
}
