/*
 * Passes SkipView countdown events to the splash listener: a skip becomes onAdSkip and the end of
 * the countdown becomes onAdTimeOver. Theme, pause and resume do nothing.
 */
package com.lanrera.android.ad.base.splash.self;

import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.splash.SkipView;
import com.lanrera.android.ad.base.splash.ZXSplashAdListener;

public class ZXSelfSplashAdRequest implements AdRequest, SkipView.OnSkipListener, SkipView.OnTimeOverListener {

    private ZXSplashAdListener mAdListener;

    public ZXSelfSplashAdRequest(ZXSplashAdListener adListener) {
        mAdListener = adListener;
    }

    @Override
    public void setTheme(boolean dark) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void release() {
        mAdListener = null;
    }

    @Override
    public void onSkip() {
        if (mAdListener == null) {
            return;
        }
        mAdListener.onAdSkip();
    }

    @Override
    public void onTimeOver() {
        if (mAdListener == null) {
            return;
        }
        mAdListener.onAdTimeOver();
    }
}
