// Stand-in for AnyThink's CustomNativeAd: the stand-in's placeholder native ad (its media view is the placeholder shape).
package com.anythink.nativead.unitgroup.api;

import android.content.Context;
import android.view.View;

import com.anythink.core.api.PlaceholderAd;

public class CustomNativeAd {
    private Context context;
    private View mediaView;

    public CustomNativeAd() {
    }

    public CustomNativeAd(Context context) {
        this.context = context;
    }

    /**
     * Fixed for every ad, where AnyThink gives the ad source's title.
     */
    public String getTitle() {
        return "AD";
    }

    public String getDescriptionText() {
        return "Placeholder ad";
    }

    public String getMainImageUrl() {
        return null;
    }

    public String getCallToActionText() {
        return null;
    }

    public View getAdMediaView(Object... objects) {
        if (mediaView == null && context != null) {
            mediaView = PlaceholderAd.view(context, 120);
        }
        return mediaView;
    }

    public boolean isNativeExpress() {
        return false;
    }

    public void destroy() {
        mediaView = null;
        context = null;
    }
}
