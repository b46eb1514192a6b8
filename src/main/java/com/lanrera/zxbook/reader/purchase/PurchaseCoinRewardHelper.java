package com.lanrera.zxbook.reader.purchase;

import android.content.Context;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.config.ChannelFeatureChecker;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.ReaderPresenter;
import com.lanrera.zxbook.reader.ad.ReaderVideoRewardService;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.award.AdAwardManager;

import java.util.Map;

/**
 * The reward offers shown under a paid chapter: the free-reading-time award of AdAwardManager and
 * the coin reward video configured for the purchase page. refresh() loads both and runs off the
 * main thread.
 */
public class PurchaseCoinRewardHelper {
    private static final String TAG = "PurchaseCoinRewardHelper";

    private ReaderPresenter presenter;
    private boolean ready;
    private AdAwardBean adAward;
    private AdAwardBean lastAdAward;
    CoinRewardVideoConfig coinConfig;

    public PurchaseCoinRewardHelper(ReaderPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Reward videos are offered only on channels that support them.
     */
    public static boolean isEnabled() {
        return ChannelFeatureChecker.isVideoSupported();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The award info is kept for the day it was saved.
     */
    public boolean needsRefresh() {
        return adAward == null || !adAward.isSaveToday();
    }

    public void refresh() throws Exception {
        if (isEnabled()) {
            adAward = AdAwardManager.getInstance().fetchAwardInfo(false);
            HttpResultBean<CoinRewardVideoConfig> result = ApiServiceFactory.getInstance()
                    .create(ReaderVideoRewardService.class)
                    .getCoinConfig(ReaderVideoRewardService.SOURCE_PURCHASE_ORDER);
            if (result.isSuccess()) {
                coinConfig = result.getValue();
            } else {
                Logger.e(TAG, "coin config: " + result.getMessage());
            }
        }
        ready = true;
    }

    public boolean canReceiveAward() {
        return isEnabled() && adAward != null && adAward.canReceive;
    }

    public boolean canRewardCoins() {
        return isEnabled() && coinConfig != null && coinConfig.valid;
    }

    /**
     * A free-reading period is running.
     */
    public boolean hasValidAward() {
        return adAward != null && !adAward.hasExpired();
    }

    public void reportExpose() {
        StatsUtils.dispatchEvent("reader_coin_reward_expose", "reader", (Map) null);
    }

    public void claimAward(Context context) {
        AdAwardManager.getInstance().openCreditEarnVideo(context, "reader");
        StatsUtils.dispatchEvent("reader_coin_reward_click", "reader", (Map) null);
    }

    public AdAwardBean getAdAward() {
        return adAward;
    }

    public AdAwardBean getLastAdAward() {
        return lastAdAward;
    }

    /**
     * The current award is kept as the last one, so the reader can still tell what was granted.
     */
    public void resetAdAward() {
        lastAdAward = adAward;
        adAward = null;
    }

    public void release() {
        presenter = null;
    }
}
