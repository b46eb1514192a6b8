/*
 * Bundles a feed, a splash and an interaction config under the MIX format, so MixAdHelper can pick
 * one of them at load time.
 */
package com.lanrera.android.ad.base.mix;

import com.lanrera.android.ad.base.BaseAdConfig;
import com.lanrera.android.ad.base.config.AdFormat;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.interaction.InteractionAdConfig;
import com.lanrera.android.ad.base.splash.SplashAdConfig;

public class MixAdConfig extends BaseAdConfig {
    /**
     * Each sub-config may be null until set. MixAdHelper calls methods on the one its draw selects
     * without a null check, so every format whose rate can be above zero needs its config set.
     */
    private FeedAdConfig mFeedAdConfig;
    private SplashAdConfig mSplashAdConfig;
    private InteractionAdConfig mInteractionAdConfig;

    public FeedAdConfig getFeedAdConfig() {
        return mFeedAdConfig;
    }

    public void setFeedAdConfig(FeedAdConfig feedAdConfig) {
        mFeedAdConfig = feedAdConfig;
    }

    public void setSplashAdConfig(SplashAdConfig splashAdConfig) {
        mSplashAdConfig = splashAdConfig;
    }

    public InteractionAdConfig getInteractionAdConfig() {
        return mInteractionAdConfig;
    }

    public SplashAdConfig getSplashAdConfig() {
        return mSplashAdConfig;
    }

    public void setInteractionAdConfig(InteractionAdConfig interactionAdConfig) {
        mInteractionAdConfig = interactionAdConfig;
    }

    /**
     * Final, so MixAdHelper's MIX check safely identifies this class before its cast.
     */
    @Override
    public final AdFormat getType() {
        return AdFormat.MIX;
    }
}
