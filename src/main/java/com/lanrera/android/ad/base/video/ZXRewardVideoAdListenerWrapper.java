/*
 * Sits between the ad source and the app's reward video listener, logging each callback and
 * forwarding it to mListener from the base wrapper. Video completion and exposure also record play
 * statistics through onAdStats. Every callback first logs, then checks for a listener.
 */
package com.lanrera.android.ad.base.video;

import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.stats.StatsConsts;
import com.lanrera.android.logger.Logger;

public class ZXRewardVideoAdListenerWrapper extends AdListenerWrapper<ZXRewardVideoAdListener> implements ZXRewardVideoAdListener {

    public ZXRewardVideoAdListenerWrapper(IAdConfig config) {
        super(config);
    }

    @Override
    public void onAdClose() {
        Logger.d("ZxAdLogger", "ZXRewardVideoAdListenerWrapper --- onAdClose() called");
        // With no listener set, the callback is dropped after logging.
        if (mListener == null) {
            return;
        }
        mListener.onAdClose();
    }

    @Override
    public void onVideoComplete() {
        Logger.d("ZxAdLogger", "ZXRewardVideoAdListenerWrapper --- onVideoComplete() called");
        // The completion stat is recorded only when a listener exists, because the check comes
        // before onAdStats.
        if (mListener == null) {
            return;
        }
        onAdStats(StatsConsts.AD_VIDEO_PLAY_COMPLETE, null);
        mListener.onVideoComplete();
    }

    @Override
    public void onVideoError() {
        Logger.d("ZxAdLogger", "ZXRewardVideoAdListenerWrapper --- onVideoError() called");
        if (mListener == null) {
            return;
        }
        mListener.onVideoError();
    }

    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
        Logger.d("ZxAdLogger", "ZXRewardVideoAdListenerWrapper --- onRewardVerify() called with: rewardVerify = [" + rewardVerify + "], rewardAmount = [" + rewardAmount + "], rewardName = [" + rewardName + "]");
        if (mListener == null) {
            return;
        }
        mListener.onRewardVerify(rewardVerify, rewardAmount, rewardName);
    }

    @Override
    public void onAdSkip() {
        Logger.d("ZxAdLogger", "ZXRewardVideoAdListenerWrapper --- onAdSkip() called");
        if (mListener == null) {
            return;
        }
        mListener.onAdSkip();
    }


    @Override
    public void onAdExposed() {
        // Base exposure handling runs first; the play-start stat follows with no listener check in
        // this method, so exposure is counted as the video starting.
        super.onAdExposed();
        onAdStats(StatsConsts.AD_VIDEO_PLAY_START, null);
    }
}
