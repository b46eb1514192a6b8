/*
 * Logs each splash callback and then forwards it to the wrapped listener held in mListener; when
 * no listener is set, it does nothing more.
 */
package com.lanrera.android.ad.base.splash;

import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.logger.Logger;

public class ZXSplashAdListenerWrapper extends AdListenerWrapper<ZXSplashAdListener> implements ZXSplashAdListener {

    public ZXSplashAdListenerWrapper(IAdConfig adConfig) {
        super(adConfig);
    }

    @Override
    public void onAdSkip() {
        Logger.d("ZxAdLogger", "ZXSplashAdListenerWrapper --- onAdSkip() called");
        // Only the skip callback records an event, and it does so before the null check, so the
        // skip is counted even when no listener is attached.
        onEvent("ad_skip");
        if (mListener == null) {
            return;
        }
        mListener.onAdSkip();
    }

    @Override
    public void onAdTimeOver() {
        Logger.d("ZxAdLogger", "ZXSplashAdListenerWrapper --- onAdTimeOver() called");
        if (mListener == null) {
            return;
        }
        mListener.onAdTimeOver();
    }

    @Override
    public void onADDismissed() {
        Logger.d("ZxAdLogger", "ZXSplashAdListenerWrapper --- onADDismissed() called");
        if (mListener == null) {
            return;
        }
        mListener.onADDismissed();
    }

    @Override
    public void onSelfAdClicked(String targetUri) {
        Logger.d("ZxAdLogger", "ZXSplashAdListenerWrapper --- onSelfAdClicked() called");
        if (mListener == null) {
            return;
        }
        // The target address is passed through unchanged; SelfSplashAdLoader sends an empty string
        // for download links and parse failures.
        mListener.onSelfAdClicked(targetUri);
    }
}
