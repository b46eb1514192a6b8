// Stand-in for AnyThink's ATNative: a request delivers one placeholder native ad, or fails without a placement id.
package com.anythink.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.AdError;
import com.anythink.core.api.PlaceholderAd;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

import java.util.Map;

public class ATNative {
    private final Context context;
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private NativeAd nativeAd;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * Ignores the extras, which AnyThink passes to its ad sources.
     */
    public void setLocalExtra(Map<String, Object> extra) {
    }

    public void makeAdRequest() {
        // Nothing is fetched; any non-empty placement id loads the placeholder.
        new Handler(Looper.getMainLooper()).post(() -> {
            AdError error = PlaceholderAd.check(placementId);
            if (error != null || context == null) {
                listener.onNativeAdLoadFail(error != null ? error : new AdError("4003", "no context"));
                return;
            }
            nativeAd = new NativeAd(new CustomNativeAd(context), PlaceholderAd.info(placementId));
            listener.onNativeAdLoaded();
        });
    }

    /** Hands the loaded ad out once; null when none is waiting. */
    public NativeAd getNativeAd() {
        NativeAd ad = nativeAd;
        nativeAd = null;
        return ad;
    }
}
