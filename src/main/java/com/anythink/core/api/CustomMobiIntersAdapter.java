package com.anythink.core.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.anythink.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.raldeto.component.MobiInters;
import com.raldeto.download.Manager;
import com.raldeto.export.IntersListener;
import com.raldeto.export.MobiErrorCode;
import com.mobi.fish.polymeric.LogUtils;

import java.util.Map;

public class CustomMobiIntersAdapter extends CustomInterstitialAdapter {

    private MobiInters mobiInters;
    private String tag = getClass().getSimpleName();
    private String unitId;

    public CustomMobiIntersAdapter() {
        LogUtils.w(tag, "interstitial adapter create.");
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> map, Map<String, Object> map1) {
        // When the context is not an Activity, the method returns without calling any listener, so
        // the framework gets neither success nor error.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        unitId = (String) map.get("unitId");
        // The activity and unitId from the first call stay bound to this instance, and later calls
        // only call load again on it.
        if (mobiInters == null) {
            mobiInters = new MobiInters(activity,unitId);
            mobiInters.setIntersListener(new IntersListener() {
                @Override
                public void onIntersLoaded() {
                    LogUtils.w(tag,"mobiInters onIntersLoaded.");
                    if (mLoadListener != null) {
                        mLoadListener.onAdCacheLoaded();
                    }
                }

                @Override
                public void onIntersFailed(MobiErrorCode mobiErrorCode) {
                    LogUtils.w(tag,"mobiInters onIntersFailed.");
                    if (mLoadListener != null) {
                        mLoadListener.onAdLoadError(String.valueOf(mobiErrorCode.getIntCode()), mobiErrorCode.toString());
                    }
                }

                @Override
                public void onIntersShow() {
                    LogUtils.w(tag,"mobiInters onIntersShow.");
                    if (mImpressListener != null) {
                        mImpressListener.onInterstitialAdShow();
                    }
                }

                @Override
                public void onIntersClick() {
                    LogUtils.w(tag,"mobiInters onIntersClick.");
                    if (mImpressListener != null) {
                        mImpressListener.onInterstitialAdClicked();
                    }
                }

                @Override
                public void onInterClose() {
                    LogUtils.w(tag,"mobiInters onInterClose.");
                    if (mImpressListener != null) {
                        mImpressListener.onInterstitialAdClose();
                    }
                }
            });
        }
        // onAdDataLoaded is reported right after load is started, whatever the result;
        // onIntersLoaded or onIntersFailed then reports the real outcome.
        mobiInters.load();
        if(mLoadListener!=null){
            mLoadListener.onAdDataLoaded();
        }
    }

    @Override
    public void destory() {
        if (mobiInters != null) {
            mobiInters.destroy();
        }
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
    public void show(Activity activity) {
        // isAdReady checks for null first, so this guard also prevents calling show on a missing
        // instance. The activity passed in is not used, because the ad was tied to the creating
        // activity.
        if (isAdReady()) {
            mobiInters.show();
        }
    }

    @Override
    public boolean isAdReady() {
        Log.e("custom_inter_adapter","isReady func exec?!");
        // The null check comes first, so isReady is only called once the interstitial exists.
        return mobiInters != null && mobiInters.isReady();
    }

    @Override
    public String getNetworkName() {
        return "Fish";
    }
}
