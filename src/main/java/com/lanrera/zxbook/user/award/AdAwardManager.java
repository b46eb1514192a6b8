/*
 * A single shared instance fetches and claims reward-video reading time from the server, caches
 * the latest status as JSON in shared preferences under "video_award", and tells registered
 * listeners about changes. fetchAwardInfo reads the server status and overwrites the cache.
 * receiveGain claims a reward, and applyGainBean then extends the cached deadline, saves it and
 * notifies listeners. Both network methods catch every exception and return 0 or null instead.
 */
package com.lanrera.zxbook.user.award;

import android.content.Context;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoActivity;
import com.lanrera.zxbook.utils.ElapsedTimeUtil;
import com.lanrera.zxbook.utils.SharedPrefsUtil;
import com.lanrera.zxbook.utils.ThreadUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 管理激励视频奖励信息
 */
public class AdAwardManager {
    private static final String TAG = "AdAwardManager";
    private final AdAwardApiService apiService;
    /**
     * A HashSet, so adding the same listener twice keeps one entry and the dispatch order is
     * unspecified.
     */
    private Set<AdAwardListener> listeners = new HashSet<>();
    private static AdAwardManager INSTANCE = new AdAwardManager();

    private AdAwardManager() {
        apiService = ApiServiceFactory.getInstance().create(AdAwardApiService.class);
    }

    public static AdAwardManager getInstance() {
        return INSTANCE;
    }

    public int receiveGain() {
        try {
            // If getValue returns null, applyGainBean returns early and the next line's
            // dereference throws; the catch then makes the method return 0.
            AdAwardGainBean gainBean = apiService.receiveReadFreeTime().getValue();
            applyGainBean(gainBean);
            return gainBean.seconds;
        } catch (Exception e) {
            Logger.d(TAG, e);
        }
        return 0;
    }

    public void applyGainBean(AdAwardGainBean gainBean) {
        if (gainBean == null) {
            return;
        }
        AdAwardBean savedAdAwardInfo = loadSavedAwardInfo();
        if (savedAdAwardInfo == null) {
            savedAdAwardInfo = new AdAwardBean();
        }
        savedAdAwardInfo.canReceiveTimes = gainBean.canReceiveTimes;
        // The seconds are added to the stored deadline, or counted from now when none is stored.
        // For example, a deadline of 1,000,000 plus 600 seconds gives 1,600,000.
        long base = savedAdAwardInfo.deadline == null ? ElapsedTimeUtil.getElapsedTime() : savedAdAwardInfo.deadline;
        savedAdAwardInfo.deadline = base + gainBean.seconds * 1000;
        saveAwardInfo(savedAdAwardInfo);
        notifyListeners(savedAdAwardInfo);
    }

    public void openGainRewardVideo(Context context, String from) {
        RewardVideoActivity.start(context, "gain_read_time", from, null);
    }

    public AdAwardBean getAwardInfo() {
        return fetchAwardInfo(false);
    }

    public AdAwardBean fetchAwardInfo(boolean refresh) {
        try {
            AdAwardBean awardInfo = apiService.getReadFreeTime(refresh).getValue();
            // The server value replaces the cached one; a null result leaves the cache untouched,
            // because saveAwardInfo returns early.
            saveAwardInfo(awardInfo);
            return awardInfo;
        } catch (Exception e) {
            Logger.d(TAG, e);
        }
        return null;
    }

    private void saveAwardInfo(AdAwardBean awardInfo) {
        if (awardInfo == null) {
            return;
        }
        try {
            // Stamping saveTime here is what AdAwardBean.isSaveToday compares against.
            awardInfo.saveTime = ElapsedTimeUtil.getElapsedTime();
            SharedPrefsUtil.putString2("video_award", JsonUtil.toJson(awardInfo));
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    public AdAwardBean loadSavedAwardInfo() {
        // Reads the JSON that saveAwardInfo wrote under the same key.
        return JsonUtil.fromJson(SharedPrefsUtil.getString("video_award"), AdAwardBean.class);
    }

    public void openCreditEarnVideo(Context context, String from) {
        RewardVideoActivity.start(context, "reader_credit_earn", from, null);
    }

    public void addListener(AdAwardListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(AdAwardListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void notifyListeners(AdAwardBean awardInfo) {
        // Posted to the UI thread so that listeners can update views even when a claim completes
        // on another thread.
        ThreadUtils.runOnUiThread(() -> dispatchAwardInfo(awardInfo));
    }

    private void dispatchAwardInfo(AdAwardBean awardInfo) {
        for (AdAwardListener listener : listeners) {
            listener.onAdAwardInfoUpdate(awardInfo);
        }
    }
}
