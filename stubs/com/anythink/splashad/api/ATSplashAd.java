// Stand-in for AnyThink's ATSplashAd: loads on creation, shows a placeholder in the container for 5 s, then dismisses.
package com.anythink.splashad.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.PlaceholderAd;

public class ATSplashAd {
    private static final long SHOW_MS = 5000;
    private static final long TICK_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ATSplashAdListener listener;
    private final ATAdInfo info;
    private ViewGroup container;
    private long remaining = SHOW_MS;
    private boolean destroyed;

    public ATSplashAd(Activity activity, ViewGroup container, String placementId, ATSplashAdListener listener) {
        this.container = container;
        this.listener = listener;
        this.info = PlaceholderAd.info(placementId);
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            // Unlike the AnyThink SDK, which requests an ad from its networks and can fail for
            // many reasons, this stub fails only on an empty placement id or a null container, and
            // otherwise always loads the placeholder.
            AdError error = PlaceholderAd.check(placementId);
            if (error != null || container == null) {
                listener.onNoAdError(error != null ? error : new AdError("4003", "no container"));
                return;
            }
            listener.onAdLoaded();
            show();
        });
    }

    private void show() {
        if (destroyed || container == null) {
            return;
        }
        android.view.View view = PlaceholderAd.view(container.getContext(), 200);
        view.setOnClickListener(v -> listener.onAdClick(info));
        container.removeAllViews();
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdShow(info);
        tick();
    }

    private void tick() {
        if (destroyed) {
            return;
        }
        if (remaining <= 0) {
            listener.onAdDismiss(info);
            return;
        }
        listener.onAdTick(remaining);
        remaining -= TICK_MS;
        handler.postDelayed(this::tick, TICK_MS);
    }

    public void onDestory() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        container = null;
    }
}
