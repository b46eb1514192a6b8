/*
 * Loads and shows a reward video ad for one activity and reports its outcome once to an
 * IUiCallback. show() loads on demand and then shows; if that fails, or the ad reports an error,
 * onError runs, and when the ad closes onClosed receives whether the reward was earned. Both
 * reports are posted to the UI thread and clear the callback after firing.
 */
package com.mirenor.client.ad;

import android.app.Activity;

import com.mirenor.client.utils.UiUtils;
import com.obmevel.android.ad.AdxApi;
import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.api.RewardVideoAd;
import com.obmevel.android.common.async.Implementable;
import com.obmevel.android.common.log.LOG;

public class RewardVideoAdHelper {

    private static final String TAG = "RewardVideoAdHelper";

    private Activity mActivity;
    private IUiCallback mCallback;

    private RewardVideoAd mRewardVideoAd;

    public static RewardVideoAdHelper newInstance(Activity activity) {
        return new RewardVideoAdHelper(activity);
    }

    private RewardVideoAdHelper(Activity activity) {
        mActivity = activity;
    }

    public void setCallback(IUiCallback callback) {
        this.mCallback = callback;
    }

    public synchronized void load() {
        try {
            // An existing ad is reused; the field is set only after load() returns without
            // throwing, so a failed attempt is retried on the next call.
            if (mRewardVideoAd == null) {
                LOG.i(TAG, "load reward video AD ...");
                RewardVideoAd rewardVideoAd = AdxApi.getRewardVideoAd(mActivity);
                rewardVideoAd.setSlotId(Slots.SLOTID_REWARDVIDEO);
                rewardVideoAd.setOnAdEventListener(new RewardVideoAdEventListener());
                rewardVideoAd.load();
                mRewardVideoAd = rewardVideoAd;
            }
        } catch (Throwable e) {
            LOG.e(TAG, "load reward video AD failed: " + e, e);
        }
    }

    public void show() {
        boolean succeed = false;
        try {
            load();

            if (mRewardVideoAd != null) {
                LOG.i(TAG, "show reward video AD ...");
                mRewardVideoAd.show();
                succeed = true;
            }
        } catch (Throwable e) {
            LOG.e(TAG, "show reward video AD failed: " + e, e);
        }

        // succeed stays false when no ad could be created or show threw, so the caller gets
        // onError instead of waiting forever.
        if (!succeed) {
            callbackOnError(new Exception("load reward view AD failed"));
        }
    }

    public class RewardVideoAdEventListener implements OnAdEventListener {

        @Override
        public void onError(Exception e) {
            LOG.e(TAG, "on reward video AD error: " + e);
            callbackOnError(e);
        }

        @Override
        public void onClosed() {
            // The null check covers a close event arriving while no ad is held; that case reports
            // no reward.
            boolean rewarded = mRewardVideoAd != null && mRewardVideoAd.getRewarded();
            LOG.i(TAG, "on reward video AD closed: reward=" + rewarded);
            callbackOnClosed(rewarded);
        }
    }

    private void callbackOnError(final Exception exception) {
        UiUtils.runOnUiThread(new Implementable("callbackOnError") {
            @Override
            protected void implement() {
                // Clearing the callback after one delivery drops any later event, so setCallback
                // must be called again before the next show to hear its outcome.
                if (mCallback != null) {
                    mCallback.onError(exception);
                    mCallback = null;
                }
            }
        });
    }

    private void callbackOnClosed(final boolean reward) {
        UiUtils.runOnUiThread(new Implementable("callbackOnClosed") {
            @Override
            protected void implement() {
                if (mCallback != null) {
                    mCallback.onClosed(reward);
                    mCallback = null;
                }
            }
        });
    }
}
