/*
 * Central registry that links ad network providers to the loader for each ad format. Providers are
 * registered by AdCode through addAdProvider. init then initialises each one, has it build every
 * loader type and copies the loaders into one map per format, keyed by the provider's AdCode. For
 * SDK-sourced ads, getAdLoader picks from these maps; any other source type is served only for
 * splash, by a single self-requesting splash loader. It also hands out the stats, interaction
 * handler and application taken from InitConfig.
 */
package com.lanrera.android.ad.base;

import android.app.Application;
import android.content.Context;

import com.lanrera.android.ad.base.banner.BannerAdLoader;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.base.config.AdFormat;
import com.lanrera.android.ad.base.config.AdRuleConfigManager;
import com.lanrera.android.ad.base.config.SourceType;
import com.lanrera.android.ad.base.feed.FeedAdLoader;
import com.lanrera.android.ad.base.fullscreenvideo.FullScreenVideoAdLoader;
import com.lanrera.android.ad.base.interaction.InteractionAdLoader;
import com.lanrera.android.ad.base.splash.SplashAdLoader;
import com.lanrera.android.ad.base.splash.self.SelfSplashAdLoader;
import com.lanrera.android.ad.base.stats.AdStats;
import com.lanrera.android.ad.base.video.RewardVideoAdLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UnionAdSdk {
    private static final UnionAdSdk ourInstance = new UnionAdSdk();
    private Map<AdCode, SplashAdLoader> mSplashAdLoader = new HashMap<>();
    private Map<AdCode, FeedAdLoader> mFeedAdLoader = new HashMap<>();
    private Map<AdCode, RewardVideoAdLoader> mRewardVideoAdLoader = new HashMap<>();
    private Map<AdCode, BannerAdLoader> mBannerAdLoader = new HashMap<>();
    private Map<AdCode, AdProvider> mAdProviders = new HashMap<>();
    private Map<AdCode, InteractionAdLoader> mInteractionAdLoader = new HashMap<>();
    private Map<AdCode, FullScreenVideoAdLoader> mFullScreenVideoAdLoader = new HashMap<>();

    /**
     * Created in init, so getAdLoader returns null for a non-SDK splash before init runs.
     */
    private SplashAdLoader mZXSplashAdLoader;
    private Application mApplication;
    private AdStats mStats;
    private AdInteraction mAdInteraction;

    private UnionAdSdk() {

    }

    public Context getContext() {
        // Null until init stores the application from InitConfig.
        return mApplication;
    }

    public static UnionAdSdk getInstance() {
        return ourInstance;
    }

    public void addAdProvider(AdProvider adProvider) {
        // A later provider with the same AdCode replaces the earlier one. Providers must be added
        // before init, since init walks only those already registered.
        mAdProviders.put(adProvider.getAdCode(), adProvider);
    }

    public void init(InitConfig initConfig) {
        mStats = initConfig.getStats();
        mAdInteraction = initConfig.getAdInteraction();
        mApplication = initConfig.getApplication();

        // 提前创建广告规则配置管理器
        AdRuleConfigManager.getInstance();

        //开屏也支持自我请求
        mZXSplashAdLoader = new SelfSplashAdLoader();
        Set<Map.Entry<AdCode, AdProvider>> entries = mAdProviders.entrySet();
        for (Map.Entry<AdCode, AdProvider> entry : entries) {
            AdProvider value = entry.getValue();
            // Each provider is initialised before its loaders are created, and loaders are read
            // back only after every init method has run.
            value.init(mApplication, initConfig.isDebug());
            //初始化加载器
            value.initSplashAdLoader();
            value.initFeedAdLoader();
            value.initRewardVideoAdLoader();
            value.initBannerAdLoader();
            value.initInteractionAdLoader();
            value.initFullScreenVideoAdLoader();

            // A getter may return null, as BaseAdProvider does for full-screen video. The null is
            // stored and later returned by getAdLoader.
            mSplashAdLoader.put(value.getAdCode(), value.getSplashAdLoader());
            mFeedAdLoader.put(value.getAdCode(), value.getFeedAdLoader());
            mRewardVideoAdLoader.put(value.getAdCode(), value.getRewardVideoAdLoader());
            mBannerAdLoader.put(value.getAdCode(), value.getBannerAdLoader());
            mInteractionAdLoader.put(value.getAdCode(), value.getInteractionAdLoader());
            mFullScreenVideoAdLoader.put(value.getAdCode(), value.getFullScreenVideoAdLoader());
        }
    }

    /**
     * 获取slot id
     * @param adCode 渠道
     * @param adSlot 广告位
     * @param isNightTheme 是否夜间主题
     */
    public List<String> getDefaultSlotId(AdCode adCode, ZxAdSlot adSlot, boolean isNightTheme) {
        // An unregistered adCode gives a new empty list rather than null.
        AdProvider adProvider = mAdProviders.get(adCode);
        if (null != adProvider) {
            return adProvider.getDefaultSlotIdList(adSlot, isNightTheme);
        }
        return new ArrayList<>();
    }

    public String getSlotId(List<String> slotIds) {
        return getSlotId(slotIds, 0);
    }

    /**
     * Wraps the index around the list: with two ids and index 5, 5 % 2 = 1 returns the second id.
     * A null or empty list gives an empty string.
     */
    public String getSlotId(List<String> slotIds, int index) {
        if (slotIds == null || slotIds.isEmpty()) {
            return "";
        }
        int idIndex = index % slotIds.size();
        return slotIds.get(idIndex);
    }

    public IAdLoader getAdLoader(SourceType sourceType, AdCode adCode, AdFormat format) {
        // Returns null for an unregistered adCode, a format with no matching map, or a non-SDK
        // source asking for anything but splash.
        if (sourceType == SourceType.SDK) {
            switch (format) {
                case SPLASH:
                    return mSplashAdLoader.get(adCode);
                case FEED:
                    return mFeedAdLoader.get(adCode);
                case VIDEO:
                    return mRewardVideoAdLoader.get(adCode);
                case BANNER:
                    return mBannerAdLoader.get(adCode);
                case INTERACTION:
                    return mInteractionAdLoader.get(adCode);
                case FULLSCREEN_VIDEO:
                    return mFullScreenVideoAdLoader.get(adCode);
                default:
                    break;
            }
        } else {
            if (format == AdFormat.SPLASH) {
                return mZXSplashAdLoader;
            }

        }
        return null;
    }

    public AdStats getStats() {
        return mStats;
    }

    public AdInteraction getAdInteraction() {
        return mAdInteraction;
    }
}
