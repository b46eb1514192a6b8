/*
 * Shared base for network providers. Subclasses fill the protected loader fields from their init
 * methods, and the getters here return whatever is stored, which is null until set. Default slot
 * ids come from the AdConfig passed to setConfig.
 */
package com.lanrera.android.ad.base;

import com.lanrera.android.ad.base.banner.BannerAdLoader;
import com.lanrera.android.ad.base.feed.FeedAdLoader;
import com.lanrera.android.ad.base.fullscreenvideo.FullScreenVideoAdLoader;
import com.lanrera.android.ad.base.interaction.InteractionAdLoader;
import com.lanrera.android.ad.base.splash.SplashAdLoader;
import com.lanrera.android.ad.base.video.RewardVideoAdLoader;
import com.lanrera.android.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdProvider implements AdProvider {
    protected SplashAdLoader mSplashAdLoader;
    protected FeedAdLoader mFeedAdLoader;
    protected RewardVideoAdLoader mRewardVideoAdLoader;
    protected BannerAdLoader mBannerAdLoader;
    protected InteractionAdLoader mInteractionAdLoader;
    protected FullScreenVideoAdLoader mFullScreenVideoAdLoader;
    /**
     * While this is null, getDefaultSlotIdList returns a new empty list.
     */
    protected AdConfig mInitConfig;

    @Override
    public void setConfig(AdConfig adConfig) {
        Logger.d("ZxAdLogger", "BaseAdProvider---setConfig() called with: config = [" + adConfig + "]");
        mInitConfig = adConfig;
    }

    @Override
    public List<String> getDefaultSlotIdList(ZxAdSlot adSlot, boolean isNightTheme) {
        if (mInitConfig != null) {
            return mInitConfig.getDefaultSlotIdList(adSlot, isNightTheme);
        }
        return new ArrayList<>();
    }

    @Override
    public SplashAdLoader getSplashAdLoader() {
        return mSplashAdLoader;
    }

    @Override
    public FeedAdLoader getFeedAdLoader() {
        return mFeedAdLoader;
    }

    @Override
    public RewardVideoAdLoader getRewardVideoAdLoader() {
        return mRewardVideoAdLoader;
    }

    @Override
    public BannerAdLoader getBannerAdLoader() {
        return mBannerAdLoader;
    }

    @Override
    public InteractionAdLoader getInteractionAdLoader() {
        return mInteractionAdLoader;
    }

    @Override
    public FullScreenVideoAdLoader getFullScreenVideoAdLoader() {
        return mFullScreenVideoAdLoader;
    }

    /**
     * Creates nothing, so unless a subclass sets the field, getFullScreenVideoAdLoader returns
     * null and UnionAdSdk registers null for this provider's full-screen video.
     */
    @Override
    public void initFullScreenVideoAdLoader() {
        // 未实现
    }

}
