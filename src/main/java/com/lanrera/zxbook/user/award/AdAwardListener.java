/*
 * A callback for updated award status; AdAwardManager's notifyListeners invokes it on the UI
 * thread.
 */
package com.lanrera.zxbook.user.award;

/**
 * 广告奖励时间更新监听
 */
public interface AdAwardListener {
    void onAdAwardInfoUpdate(AdAwardBean awardInfo);
}
