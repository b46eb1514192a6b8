/*
 * Connects the Fish ad backend to BaseAdProvider. init starts the TOSDK with the app id and name
 * from mInitConfig, which must be set beforehand. The init*AdLoader methods fill the inherited
 * loader fields with Fish loaders for splash, feed, reward video and banner ads; interaction ads
 * get none. The SDK's init result is only logged, so a failed init raises no error here.
 */
package com.lanrera.android.ad.fish;

import android.content.Context;

import com.anythink.core.api.ATSDK;
import com.mobi.fish.polymeric.TOSDK;
import com.mobi.fish.polymeric.TOSDKInitListener;
import com.lanrera.android.ad.base.BaseAdProvider;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.fish.banner.FishBannerAdLoader;
import com.lanrera.android.ad.fish.feed.FishFeedAdLoader;
import com.lanrera.android.ad.fish.c.RewardVideoAdLoaderImpl;
import com.lanrera.android.ad.fish.d.SplashAdLoaderImpl;

public class FishAdProvider extends BaseAdProvider {

    @Override
    public void init(Context context, boolean isDebug) {
        // mInitConfig is inherited and must be set before init; without it no SDK call is made and
        // a RuntimeException is thrown.
        if (mInitConfig == null) {
            throw new RuntimeException("set config first");
        }

        // The network debug log flag follows isDebug and is set before the SDK is initialised.
        ATSDK.setNetworkLogDebug(isDebug);
        TOSDK.init(context,
                mInitConfig.getAppId(),
                mInitConfig.getAppName(),
                new TOSDKInitListener() {
                    @Override
                    public void onInitSuccess() {
                        FishLogger.log("init success");
                    }

                    @Override
                    public void onInitFailed(int code, String msg) {
                        FishLogger.log("init error, code = " + code + ", msg = " + msg);
                    }
                });
    }

    @Override
    public AdCode getAdCode() {
        return AdCode.FISH;
    }

    @Override
    public void initSplashAdLoader() {
        mSplashAdLoader = new SplashAdLoaderImpl();
    }

    @Override
    public void initFeedAdLoader() {
        mFeedAdLoader = new FishFeedAdLoader();
    }

    /**
     * Assigns no loader, so the interaction loader field keeps whatever value the base class gives
     * it.
     */
    @Override
    public void initInteractionAdLoader() {
    }

    @Override
    public void initRewardVideoAdLoader() {
        mRewardVideoAdLoader = new RewardVideoAdLoaderImpl();
    }

    @Override
    public void initBannerAdLoader() {
        mBannerAdLoader = new FishBannerAdLoader();
    }
}
