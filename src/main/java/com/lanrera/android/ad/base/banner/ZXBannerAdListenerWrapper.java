/*
 * Forwards banner callbacks to the wrapped listener. A close confirmation also logs a statistics
 * event. With no wrapped listener, every call does nothing.
 */
package com.lanrera.android.ad.base.banner;

import android.view.View;

import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;

import java.util.HashMap;
import java.util.List;

public class ZXBannerAdListenerWrapper extends AdListenerWrapper<ZXBannerAdListener> implements ZXBannerAdListener{

    public ZXBannerAdListenerWrapper(IAdConfig adConfig) {
        super(adConfig);
    }


    @Override
    public void onDislikeConfirmClick() {
        if (mListener == null) {
            return;
        }

        // The stat "click_close_ad" is sent with an empty map, and only when a listener exists,
        // before forwarding.
        onAdStats("click_close_ad", new HashMap<String, String>());

        mListener.onDislikeConfirmClick();
    }

    @Override
    public void onAdViewCreated(List<View> adViews, AdRequest request) {
        if (mListener == null) {
            return;
        }
        mListener.onAdViewCreated(adViews,request);
    }
}
