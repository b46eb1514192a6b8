/*
 * Gives a web page the ad settings it needs for reward videos: the rule configs for the
 * reward_video and credit_earn positions, RewardVideoManager's expire time, and whether the
 * channel supports welfare coins. Each method answers synchronously through the callback on the
 * calling thread. Nothing is run in the background and no state is kept between calls.
 */
package com.lanrera.zxbook.hybrid.handler;

import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.config.AdRuleConfigManager;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.CallBack;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoManager;
import com.lanrera.zxbook.base.config.ChannelFeatureChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * 激励视频配置
 */
public class RewardVideoConfigHandler extends BaseUrlHandler {

    private static final String TAG = "RewardVideoConfigHandler";

    @HandlerMethod
    public void getRewardVideoConfigs(@CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        // The list order is fixed, reward_video first and credit_earn second. A position with no
        // config is left out, so the page may get one entry or an empty list.
        List<AdRuleConfig> adRuleConfigList = new ArrayList<>();
        AdRuleConfig rewardVideoConfig = AdRuleConfigManager.getInstance().getAdConfig(PositionCode.reward_video);
        if (rewardVideoConfig != null) {
            adRuleConfigList.add(rewardVideoConfig);
        }
        AdRuleConfig creditEarnConfig = AdRuleConfigManager.getInstance().getAdConfig(PositionCode.credit_earn);
        if (creditEarnConfig != null) {
            adRuleConfigList.add(creditEarnConfig);
        }
        Logger.d(TAG, "RewardVideoConfigHandler --- getRewardVideoConfigs()");
        // The callback is dereferenced directly here and in the other two methods, so the
        // framework must supply one.
        callback.onResult(adRuleConfigList);
    }

    @HandlerMethod
    public void getLastRewardVideoTime(@CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        // The value sent to the page as the last reward video time is
        // RewardVideoManager.getExpireTime().
        long lastRewardVideoTime = RewardVideoManager.getInstance().getExpireTime();
        callback.onResult(lastRewardVideoTime);
    }

    @HandlerMethod
    public void isSupportWelfareCoin(@CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        // ChannelFeatureChecker makes the decision, and the page receives a plain boolean.
        boolean supportWelfareCoin = ChannelFeatureChecker.isWelfareCoinSupported();
        callback.onResult(supportWelfareCoin);
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.RewardVideoConfigHandler";
    }
}
