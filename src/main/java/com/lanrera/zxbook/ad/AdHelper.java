/*
 * Starts the ad SDK and passes reward-video listener registration through to AdManager. init
 * registers one provider, configures and starts UnionAdSdk with the application, the debug flag
 * and a stats callback, then asks AdRuleConfigManager for the rule config. refreshAdConfig repeats
 * only that last request, so it needs init to have run first.
 */
package com.lanrera.zxbook.ad;

import android.app.Application;

import com.lanrera.android.ad.base.AdConfig;
import com.lanrera.android.ad.base.InitConfig;
import com.lanrera.android.ad.base.UnionAdSdk;
import com.lanrera.android.ad.base.config.AdRuleConfigManager;
import com.lanrera.android.ad.fish.FishAdProvider;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoFinishListener;
import com.lanrera.zxbook.base.stat.StatsUtils;

/**
 * 阅读器的广告入口：初始化广告 SDK（注册鱼塘广告、统计），拉取广告规则配置，登记激励视频结果的监听
 */
public class AdHelper {
    private static final String TAG = "AdHelper";
    private static final String FISH_APP_ID = "YOUR_FISH_APP_ID";

    private static final AdHelper sInstance = new AdHelper();

    /**
     * Written from any thread through the setters below; volatile makes each write visible to
     * readers on other threads.
     */
    private volatile boolean mAdPermission;
    private volatile boolean mNetPermission;

    public static AdHelper getInstance() {
        return sInstance;
    }

    /**
     * Runs once the user has accepted the privacy terms (InitHelper). The provider is added before
     * UnionAdSdk.init, which only sets up providers already registered.
     */
    public static void init(Application app) {
        Logger.d(TAG, "init ad sdk");
        FishAdProvider fishAdProvider = new FishAdProvider();
        fishAdProvider.setConfig(new AdConfig()
                .setAppId(FISH_APP_ID)
                .setAppName(String.valueOf(app.getApplicationInfo().loadLabel(app.getPackageManager()))));
        UnionAdSdk.getInstance().addAdProvider(fishAdProvider);

        InitConfig initConfig = new InitConfig();
        initConfig.setApplication(app);
        initConfig.setDebug(AppUtils.isDebug());
        // Every stats event the ad SDK raises is forwarded to StatsUtils.logAndDispatchEvent.
        initConfig.setStats(StatsUtils::logAndDispatchEvent);
        UnionAdSdk.getInstance().init(initConfig);

        // Requested last, after the SDK has been initialised with its providers.
        AdRuleConfigManager.getInstance().updateConfig();
    }

    /**
     * The app came back to the foreground (ActivityManager2): refresh the ad rules unless fetched already.
     */
    public void refreshAdConfig() {
        AdRuleConfigManager.getInstance().updateConfig();
    }

    public void setAdPermission(boolean adPermission) {
        mAdPermission = adPermission;
    }

    public void setNetPermission(boolean netPermission) {
        mNetPermission = netPermission;
    }

    /**
     * Pages register here; AdManager calls them when a reward video ends, until they are removed.
     */
    public void addRewardVideoListener(RewardVideoFinishListener listener) {
        AdManager.getInstance().addRewardVideoListener(listener);
    }

    public void removeRewardVideoListener(RewardVideoFinishListener listener) {
        AdManager.getInstance().removeRewardVideoListener(listener);
    }
}
