/*
 * Holds the pages waiting for a reward video's result and calls each one when
 * notifyRewardVideoFinished runs. Adding and removing are package-private, so pages outside this
 * package register through AdHelper.
 */
package com.lanrera.zxbook.ad;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoAwardInfo;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoFinishListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 激励视频结果分发：RewardVideoActivity 结束时通知所有登记的页面
 */
public class AdManager {
    private static final AdManager sInstance = new AdManager();

    /**
     * Copy-on-write, so a listener may remove itself while being notified without disturbing the
     * loop.
     */
    private final List<RewardVideoFinishListener> mRewardVideoListeners = new CopyOnWriteArrayList<>();

    public static AdManager getInstance() {
        return sInstance;
    }

    void addRewardVideoListener(RewardVideoFinishListener listener) {
        if (listener != null && !mRewardVideoListeners.contains(listener)) {
            mRewardVideoListeners.add(listener);
        }
    }

    void removeRewardVideoListener(RewardVideoFinishListener listener) {
        mRewardVideoListeners.remove(listener);
    }

    /**
     * Runs on the caller's thread and calls listeners in registration order; with none registered
     * only the log line is written.
     */
    public void notifyRewardVideoFinished(RewardVideoAwardInfo awardInfo, boolean rewardGranted, boolean rewardFailed) {
        Logger.d("AdManager", "notifyRewardVideoFinished: " + awardInfo + ", granted = " + rewardGranted
                + ", failed = " + rewardFailed + ", listeners = " + mRewardVideoListeners.size());
        for (RewardVideoFinishListener listener : mRewardVideoListeners) {
            listener.onRewardVideoFinished(awardInfo, rewardGranted, rewardFailed);
        }
    }
}
