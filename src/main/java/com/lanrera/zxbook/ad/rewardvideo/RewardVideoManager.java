/*
 * Eager singleton that keeps a one-minute cooldown between reward videos, stored in shared
 * preferences as an expiry timestamp. recordWatch writes the expiry, and checkCoolingDown compares
 * it with the current time. Both only act when BuildFlags.isVivo is set, so without it no cooldown
 * ever applies.
 */
package com.lanrera.zxbook.ad.rewardvideo;

import com.lanrera.android.utils.TimeUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.utils.SharedPrefsUtil;

import java.util.Locale;

/**
 * 激励视频管理器
 */
public class RewardVideoManager {

    private static RewardVideoManager instance = new RewardVideoManager();

    private RewardVideoManager() {
    }

    public static RewardVideoManager getInstance() {
        return instance;
    }

    /**
     * 记录激励观看
     */
    public void recordWatch() {
        if (BuildFlags.isVivo) {
            //vivo渠道激励一分钟内仅展示一次
            SharedPrefsUtil.putLong2("vivo_reward_video_time", TimeUtil.getCurrentTime() + 60000L);
        }
    }

    /**
     * 返回激励观看冷却时间过期时间
     */
    public long getExpireTime() {
        return SharedPrefsUtil.getLong("vivo_reward_video_time");
    }

    /**
     * 是否观看激励后正在冷却期中
     *
     * @param isVideo 是否是视频奖励
     */
    public boolean isCoolingDown(boolean isVideo) {
        return checkCoolingDown(isVideo, true);
    }

    /**
     * 是否是激励观看后正在冷却期中
     *
     * @param isVideo  是否是视频奖励
     */
    public boolean checkCoolingDown(boolean isVideo, boolean showToast) {
        if (BuildFlags.isVivo) {
            long expiredTime = getExpireTime();
            long cur = TimeUtil.getCurrentTime();
            // This is the remaining cooldown in milliseconds. The toast truncates it to whole
            // seconds, so 30500 ms shows 30s, and a gap of zero or less counts as expired.
            long gap = expiredTime - cur;
            if (gap > 0) {
                if (showToast) {
                    ToastUtil.showShort(isVideo ?
                            String.format(Locale.CHINA, "您刚刚看过视频啦，请%ds后再来吧", gap / 1000) :
                            "您刚刚看过啦，请稍后重试");
                }
                return true;
            }
        }
        return false;
    }
}
