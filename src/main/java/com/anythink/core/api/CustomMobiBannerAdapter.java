/*
 * Connects a banner view from the ad SDK to the mediation framework's custom banner adapter.
 * loadCustomNetworkAd reads "unitId" from the first map, builds a MobiView once, attaches a
 * listener and calls load. The listener keeps the view it is given in banner and passes load,
 * failure, click and collapse events on to the framework's listeners. getBannerView hands back
 * that stored view, so it returns null until onBanLoaded has run. destory releases the MobiView.
 */
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.anythink.banner.unitgroup.api.CustomBannerAdapter;
import com.raldeto.component.MobiSize;
import com.raldeto.component.MobiView;
import com.raldeto.download.Manager;
import com.raldeto.export.MobiErrorCode;
import com.mobi.fish.polymeric.LogUtils;

import java.util.Map;

public class CustomMobiBannerAdapter extends CustomBannerAdapter {

    /**
     * Created only on the first load and reused after that, so a later unitId from the map updates
     * the unitId field but is never passed to this view.
     */
    private MobiView mobiView;
    private String unitId;
    /**
     * Set only by onBanLoaded, so it stays null after a failed or pending load.
     */
    private View banner;

    private String tag = getClass().getSimpleName();
    private CustomMobiBannerAdapter adapter = this;

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> map, Map<String, Object> map1) {
        try{
            unitId = (String) map.get("unitId");
            if (mobiView == null) {
                mobiView = new MobiView(context);
                mobiView.setASize(MobiSize.HEIGHT_90);
                mobiView.setUnitId(unitId);
            }
            // A new listener is set on every load, so only the latest one gets the callbacks.
            mobiView.setBannerListener(new MobiView.Listener() {
                @Override
                public void onBanLoaded(View view) {
                    LogUtils.w(tag,"mobi onBanLoaded.");
                    banner = view;
                    if (mLoadListener != null) {
                        mLoadListener.onAdCacheLoaded();
                    }
                }

                @Override
                public void onBanFailed(View view, MobiErrorCode mobiErrorCode) {
                    LogUtils.w(tag,"mobi onBanFailed.");
                    if (mLoadListener != null) {
                        // The framework gets the SDK's integer code as a string, plus the code's
                        // toString text as the message.
                        mLoadListener.onAdLoadError(String.valueOf(mobiErrorCode.getIntCode()), mobiErrorCode.toString());
                    }
                }

                @Override
                public void onBanClicked(View view) {
                    LogUtils.w(tag,"mobi onBanClicked.");
                    if (mImpressionEventListener != null) {
                        mImpressionEventListener.onBannerAdClicked();
                    }
                }

                @Override
                public void onBanExpanded(View view) {
                    LogUtils.w(tag,"mobi onBanExpanded.");
                }

                // A collapse is reported to the framework as the banner being closed.
                @Override
                public void onBanCollapsed(View view) {
                    LogUtils.w(tag,"mobi onBanCollapsed.");
                    if (mImpressionEventListener != null) {
                        mImpressionEventListener.onBannerAdClose();
                    }
                }
            });
            // 加载广告
            if (mobiView != null) {
                mobiView.load();
            }

        } catch (Exception e) {
            // Any exception, such as a non-String unitId, is printed and then dropped, so
            // mLoadListener is never told the load failed.
            e.printStackTrace();
        }
    }

    @Override
    public void destory() {
        if (null != mobiView) {
            mobiView.destroy();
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
    public View getBannerView() {
        Log.e("custom_banner","view:"+banner);
        return banner;
    }

    @Override
    public String getNetworkName() {
        return "Fish";
    }
}
