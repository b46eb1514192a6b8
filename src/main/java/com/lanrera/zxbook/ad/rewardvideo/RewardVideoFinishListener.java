/*
 * Callback contract for the result of a reward video page, with its award details and outcome
 * flags.
 */
package com.lanrera.zxbook.ad.rewardvideo;

public interface RewardVideoFinishListener {

    /**
     * 中间页看完后回调这个方法
     * @param awardInfo 奖励详情
     */
    void onRewardVideoFinished(RewardVideoAwardInfo awardInfo, boolean rewardGranted, boolean rewardFailed);
}
