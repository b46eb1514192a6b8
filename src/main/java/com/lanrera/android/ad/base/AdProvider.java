/*
 * Contract that each ad network integration implements so UnionAdSdk can drive it. It reports its
 * AdCode and is initialised with the application context and the debug flag. Then each format's
 * init method builds that format's loader, and the matching getter hands it back. Default slot id
 * lists are per ad scene and theme.
 */
package com.lanrera.android.ad.base;

import android.content.Context;

import com.lanrera.android.ad.base.banner.BannerAdLoader;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.base.feed.FeedAdLoader;
import com.lanrera.android.ad.base.fullscreenvideo.FullScreenVideoAdLoader;
import com.lanrera.android.ad.base.interaction.InteractionAdLoader;
import com.lanrera.android.ad.base.splash.SplashAdLoader;
import com.lanrera.android.ad.base.video.RewardVideoAdLoader;

import java.util.List;

public interface AdProvider {

    AdCode getAdCode();

    void init(Context context, boolean isDebug);

    void setConfig(AdConfig adConfig);

    void initSplashAdLoader();

    SplashAdLoader getSplashAdLoader();

    void initFeedAdLoader();

    FeedAdLoader getFeedAdLoader();

    void initRewardVideoAdLoader();

    RewardVideoAdLoader getRewardVideoAdLoader();

    void initBannerAdLoader();

    BannerAdLoader getBannerAdLoader();

    void initInteractionAdLoader();

    InteractionAdLoader getInteractionAdLoader();

    void initFullScreenVideoAdLoader();

    FullScreenVideoAdLoader getFullScreenVideoAdLoader();

    /**
     * 获取默认广告位配置
     *
     * @param adSlot   广告场景位置
     * @param isNightT 是否夜间主题
     * @return 默认广告位配置
     */
    List<String> getDefaultSlotIdList(ZxAdSlot adSlot, boolean isNightT);
}
