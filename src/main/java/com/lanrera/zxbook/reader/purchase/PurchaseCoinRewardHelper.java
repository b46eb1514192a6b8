/*
 * Holds the ad award and the coin video config that decide which reward offers show under a paid
 * chapter. refresh fetches both with blocking calls and then sets ready, while the can and has
 * checks only read the cached values. resetAdAward and release clear the award, after which
 * needsRefresh asks for another fetch.
 */
package com.lanrera.zxbook.reader.purchase;

import android.content.Context;

import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.ReaderPresenter;
import com.lanrera.zxbook.reader.ad.ReaderVideoRewardService;
import com.lanrera.zxbook.reader.model.text.PaidOnlineBook;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.award.AdAwardManager;

/**
 * The reward offers under a paid chapter: free reading time from an ad award, or coins from a
 * reward video (the purchase page's coin video config). Refreshed off the main thread by
 * PurchaseViewHelper.
 */
public class PurchaseCoinRewardHelper {
    private final ReaderPresenter presenter;
    /**
     * The current award; null before the first refresh and after resetAdAward or release.
     */
    private AdAwardBean adAward;
    /**
     * The award moved aside by resetAdAward; release leaves it in place.
     */
    private AdAwardBean lastAdAward;
    CoinRewardVideoConfig coinConfig;
    private boolean ready;

    public PurchaseCoinRewardHelper(ReaderPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The reward offers are backed by ad awards and reward videos, which are always on here.
     */
    public static boolean isEnabled() {
        return true;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The saved award is refetched once it was not saved today.
     */
    public boolean needsRefresh() {
        return adAward == null || !adAward.isSaveToday();
    }

    /**
     * Blocking network calls, so not for the main thread. A null award keeps the one already held,
     * and a failed coin request clears the config. If a call throws, the fields after it keep
     * their old values and ready is not set.
     */
    public void refresh() throws Exception {
        AdAwardBean award = AdAwardManager.getInstance().getAwardInfo();
        if (award != null) {
            adAward = award;
        }
        HttpResultBean<CoinRewardVideoConfig> result = ApiServiceFactory.getInstance()
                .create(ReaderVideoRewardService.class)
                .getCoinConfig(ReaderVideoRewardService.SOURCE_PURCHASE_ORDER);
        coinConfig = result.isSuccess() ? result.getValue() : null;
        ready = true;
    }

    /**
     * Free reading time can be earned with an ad award, for a book it unlocks (task award).
     */
    public boolean canReceiveAward() {
        // Needs a receivable award and a current book that is a PaidOnlineBook with taskAward set;
        // any other kind of book gives false.
        return adAward != null && adAward.canReceive && presenter.getBook() instanceof PaidOnlineBook
                && ((PaidOnlineBook) presenter.getBook()).taskAward;
    }

    /**
     * Free reading time earned earlier is still running.
     */
    public boolean hasValidAward() {
        return adAward != null && !adAward.hasExpired();
    }

    /**
     * Coins can be earned with a reward video.
     */
    public boolean canRewardCoins() {
        return coinConfig != null && coinConfig.valid;
    }

    public void reportExpose() {
        StatsUtils.dispatchEvent("reader_coin_video_expose", "reader", null);
    }

    public void claimAward(Context context) {
        AdAwardManager.getInstance().openCreditEarnVideo(context, "reader_purchase");
    }

    public AdAwardBean getAdAward() {
        return adAward;
    }

    public AdAwardBean getLastAdAward() {
        return lastAdAward;
    }

    /**
     * Keeps the award shown so far as the last one, until the next refresh brings a new one.
     */
    public void resetAdAward() {
        // After this needsRefresh returns true, because adAward is null.
        lastAdAward = adAward;
        adAward = null;
    }

    public void release() {
        adAward = null;
        coinConfig = null;
        ready = false;
    }
}
