/*
 * Draws a static native ad into one prebuilt view and shows or hides an optional app info view
 * based on what the ad supplies. The app info view's id comes from the binder's extras under the
 * appinfo key. That view is found during the extra rendering step and toggled in update.
 */
package com.callenia.splash;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.callenia.natistat.nati.MobiStaticNatiARenderer;
import com.callenia.natistat.nati.StaticNativeAd;
import com.callenia.natistat.nati.StaticNativeViewHolder;
import com.raldeto.export.ViewBinder;

/**
 * Renderer for splash ads that uses a prebuilt custom view as the ad view.
 */
public class MobiSplashRenderer extends MobiStaticNatiARenderer {
    private ViewBinder mViewBinder;
    private View customView;
    View mAppinfoView;

    int mAppinfoResId;

    public MobiSplashRenderer(ViewBinder viewBinder,
                              View customView) {
        super(viewBinder);
        mViewBinder = viewBinder;
        this.customView = customView;
        mAppinfoResId =  viewBinder.getExtra(SplashViewBinder.APPINFO);
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {

        // Context and parent are ignored; every call returns the same view given to the
        // constructor.
        return customView;
    }

    /**
     * Looks up the optional app info view when its resource id is set.
     */
    @Override
    protected void renderAdViewExtra(View adView, StaticNativeAd nativeAd) {
        // An id of 0 or below means no app info view, and mAppinfoView keeps its previous value.
        if (mAppinfoResId > 0) {
            mAppinfoView = adView.findViewById(mAppinfoResId);
        }

    }

    @Override
    protected void update(StaticNativeViewHolder staticNativeViewHolder,
                          StaticNativeAd nativeAd) {
        super.update(staticNativeViewHolder, nativeAd);

        if (mAppinfoView != null) {
            // The app info view shows only when the ad has both a title and an icon URL; if either
            // is null or empty, it is removed from layout.
            if (TextUtils.isEmpty(nativeAd.getTitle()) || TextUtils.isEmpty(nativeAd.getIconImageUrl())) {
                mAppinfoView.setVisibility(View.GONE);
            } else {
                mAppinfoView.setVisibility(View.VISIBLE);
            }
        }

    }


    protected void updateProgress(final int progress) {
    }
}
