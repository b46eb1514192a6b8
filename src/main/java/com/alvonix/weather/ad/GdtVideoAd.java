/*
 * Drives one rewarded video ad and reports its outcome once to an OnVideoAdListener. load() and
 * show() may come in either order. A show() before loading completes sets mNeedShowAd, and
 * onADLoad() then plays the ad; a failed load marks the state as loaded with no ad, so a pending
 * or later show() reports cancellation. A reward or a click sets mRewarded, which onADClose()
 * turns into onRewarded() or onCancel(). callback() sets mCallback and never clears it, so each
 * instance reports at most one outcome.
 */
package com.alvonix.weather.ad;

import android.content.Context;

import com.quarivik.android.common.utils.LOG;
import com.alvonix.weather.utils.GSONUtils;
import com.alvonix.weather.utils.MetaUtils;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

public class GdtVideoAd implements RewardVideoADListener {
    private static final String TAG = "GdtVideoAd";

    private RewardVideoAD mRewardVideoAD;
    private boolean mAdLoaded = false;
    private boolean mNeedShowAd = false;
    /**
     * Set by either onReward() or onADClick() and read only when the ad closes.
     */
    private boolean mRewarded = false;
    /**
     * One-shot guard: once true, every further outcome is ignored.
     */
    private boolean mCallback = false;
    private OnVideoAdListener mOnVideoAdListener;

    /**
     * The listener should be set before any outcome fires; an outcome that fires with no listener
     * is consumed and lost, because the guard is still set.
     */
    public void setOnVideoAdListener(OnVideoAdListener l) {
        mOnVideoAdListener = l;
    }

    public void load(Context ctx) {
        try {
            String posId = MetaUtils.getMetaAsString(ctx, "GDT_POSID_REWARDVIDEO", "");
            LOG.i(TAG, "get reward video AD: posId=" + posId);
            mRewardVideoAD = new RewardVideoAD(ctx, posId, this);
            mRewardVideoAD.loadAD();
        } catch (Exception e) {
            LOG.i(TAG, "get reward video AD failed: e=" + e);
            mRewardVideoAD = null;
            // Marked as loaded even on failure so that show() takes the null-ad branch and reports
            // cancellation instead of waiting forever.
            mAdLoaded = true;
            // If show() was called before this failed load, the caller is told now.
            if (mNeedShowAd) {
                callback(false);
            }
        }
    }

    public void show() {
        // Without any load, mAdLoaded stays false, so the request is only recorded.
        if (mAdLoaded) {
            if (mRewardVideoAD != null) {
                mRewardVideoAD.showAD();
            } else {
                callback(false);
            }
        } else {
            mNeedShowAd = true;
        }
    }

    @Override
    public void onADLoad() {
        LOG.i(TAG, "on AD load ...");
        mAdLoaded = true;
        if (mNeedShowAd) {
            if (mRewardVideoAD != null) {
                // Plays the ad that show() asked for before loading had finished.
                mRewardVideoAD.showAD();
            } else {
                callback(false);
            }
        }
    }

    @Override
    public void onVideoCached() {
        LOG.i(TAG, "on video cached ...");
    }

    @Override
    public void onADShow() {
        LOG.i(TAG, "on AD show ...");
    }

    @Override
    public void onADExpose() {
        LOG.i(TAG, "on AD expose ...");
    }

    @Override
    public void onReward() {
        LOG.i(TAG, "on reward ...");
        mRewarded = true;
    }

    @Override
    public void onADClick() {
        LOG.i(TAG, "on AD click ...");
        // A click counts as earning the reward, just like onReward().
        mRewarded = true;
    }

    @Override
    public void onVideoComplete() {
        LOG.i(TAG, "on video complete ...");
    }

    @Override
    public void onADClose() {
        LOG.i(TAG, "on AD close ...");
        // For example, onReward() followed by onADClose() calls onRewarded(), while closing with
        // neither a reward nor a click calls onCancel().
        if (mRewarded) {
            callback(true);
        } else {
            callback(false);
        }
    }

    @Override
    public void onError(AdError adError) {
        LOG.e(TAG, "on error: err=" + GSONUtils.toJsonSafe(adError));
        // An error after an outcome has already been reported is swallowed by the one-shot guard.
        callback(false);
    }

    /**
     * Synchronized so two callbacks racing on different threads cannot both pass the check and
     * report twice.
     */
    private synchronized void callback(boolean success) {
        if (!mCallback) {
            if (mOnVideoAdListener != null) {
                if (success) {
                    mOnVideoAdListener.onRewarded();
                } else {
                    mOnVideoAdListener.onCancel();
                }
            }
            // Set even when no listener is attached, so the outcome is spent either way.
            mCallback = true;
        }
    }

    public interface OnVideoAdListener {
        void onRewarded();

        void onCancel();
    }
}
