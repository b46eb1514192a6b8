/*
 * Loads a splash ad through MobiSplash, puts the view it delivers into the framework's container,
 * and passes the SDK's events on. Only the first call with a non-empty unitId creates the splash
 * and starts loadSplash, then reports onAdDataLoaded as soon as that call returns. When the view
 * arrives, the listener reports the show, places the view, then reports cache-loaded. Both skip
 * and time-over end as a dismiss. destory releases nothing.
 */
package com.anythink.core.api;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.anythink.splashad.unitgroup.api.CustomSplashAdapter;
import com.raldeto.component.MobiSplash;
import com.raldeto.download.Manager;
import com.raldeto.export.MobiSplashListener;
import com.mobi.fish.polymeric.LogUtils;

import java.util.Map;

public class CustomMobiSplashAdapter extends CustomSplashAdapter {

    private MobiSplash splash;
    private String unitId;
    private String tag = getClass().getSimpleName();

    private View splashView;

    public CustomMobiSplashAdapter() {
        LogUtils.w(tag, "splash adapter create.");
    }

    @Override
    public void loadCustomNetworkAd(final Context context, Map<String, Object> map, Map<String, Object> map1) {
        try {
            unitId = (String) map.get("unitId");
            // A null or empty unitId returns with no callback, so the framework gets neither a
            // load nor an error from this call.
            if (TextUtils.isEmpty(unitId)) {
                return;
            }
            // Later calls on this adapter do nothing, because splash is already set.
            if (splash == null) {
                splash = new MobiSplash(context);

                splash.loadSplash(unitId, new MobiSplashListener() {
                    @Override
                    public void onError(int errCode, String errMsg) {
                        LogUtils.w(tag,"mobi splash err"+errMsg);
                        if (mLoadListener != null) {
                            mLoadListener.onAdLoadError(String.valueOf(errCode), errMsg);
                        }
                    }

                    @Override
                    public void onSplashLoad(View view) {
                        LogUtils.w(tag,"mobi splash onSplashLoad");
                        // The show is reported before the view is placed and before
                        // onAdCacheLoaded, because the loaded view goes straight into the
                        // container.
                        if (mImpressionListener != null){
                            mImpressionListener.onSplashAdShow();
                        }
                        splashView = view;
                        // Clearing the container first leaves this ad as its only child. When
                        // mContainer is null, the view is only kept in splashView.
                        if (mContainer != null) {
                            mContainer.removeAllViews();
                            mContainer.addView(view);
                        }
                        if (mLoadListener != null) {
                            mLoadListener.onAdCacheLoaded();
                        }
                    }

                    // A timeout is only logged and never sent to mLoadListener as an error.
                    @Override
                    public void onTimeout() {
                        LogUtils.w(tag,"mobi splash onTimeout");
                    }

                    @Override
                    public void onImpression(View view) {
                        LogUtils.w(tag,"mobi splash onImpression");
                    }

                    @Override
                    public void onClick(View view) {
                        LogUtils.w(tag,"mobi splash onClick");
                        if (mImpressionListener != null){
                            mImpressionListener.onSplashAdClicked();
                        }
                    }

                    @Override
                    public void onSkip() {
                        // A user skip and the timer running out are both reported as the same
                        // dismiss event.
                        LogUtils.w(tag,"mobi splash onSkip");
                        if (mImpressionListener != null){
                            mImpressionListener.onSplashAdDismiss();
                        }
                    }

                    @Override
                    public void onTimeOver() {
                        LogUtils.w(tag,"mobi splash onTimeOver");
                        if (mImpressionListener != null){
                            mImpressionListener.onSplashAdDismiss();
                        }
                    }
                }, 5000);
                // This runs right after loadSplash returns, so it comes before the listener
                // reports the load result.
                if(mLoadListener!=null){
                    mLoadListener.onAdDataLoaded();
                }
            }
        } catch (Exception e) {
            // Exceptions, such as a non-String unitId, are printed and dropped without calling
            // onAdLoadError.
            e.printStackTrace();
        }
    }

    @Override
    public void destory() {

    }

    @Override
    public String getNetworkPlacementId() {
        return unitId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return String.valueOf(Manager.NV);
    }

    @Override
    public String getNetworkName() {
        return "Fish";
    }
}
