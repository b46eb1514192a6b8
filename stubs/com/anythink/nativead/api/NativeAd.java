// Stand-in for AnyThink's NativeAd: renders the placeholder ad through the app's renderer, reports impression and clicks.
package com.anythink.nativead.api;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.anythink.core.api.ATAdInfo;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

import java.util.List;

public class NativeAd {
    private final CustomNativeAd ad;
    private final ATAdInfo info;
    private ATNativeEventListener eventListener;
    private ATNativeDislikeListener dislikeListener;
    private boolean destroyed;

    NativeAd(CustomNativeAd ad, ATAdInfo info) {
        this.ad = ad;
        this.info = info;
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.eventListener = listener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        this.dislikeListener = listener;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void renderAdView(ATNativeAdView adView, ATNativeAdRenderer renderer) {
        View view = renderer.createView(adView.getContext(), info.getNetworkFirmId());
        adView.removeAllViews();
        adView.addView(view);
        renderer.renderAdView(view, ad);
    }

    public void prepare(ATNativeAdView adView, List<View> clickViews, Object layoutParams) {
        if (clickViews != null) {
            for (View v : clickViews) {
                if (v != null) {
                    v.setOnClickListener(c -> {
                        if (!destroyed && eventListener != null) {
                            eventListener.onAdClicked(adView, info);
                        }
                    });
                }
            }
        }
        // Reports the impression on the next main-loop turn, whether or not the view is on screen.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && eventListener != null) {
                eventListener.onAdImpressed(adView, info);
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Only sets the flag that silences callbacks; nothing is released.
     */
    public void destory() {
        destroyed = true;
    }
}
