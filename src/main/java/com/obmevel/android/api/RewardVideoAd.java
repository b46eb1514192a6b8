/*
 * Declares a reward video ad: listener and slot setters, load and show, plus a reward flag to
 * query.
 */
package com.obmevel.android.api;

public interface RewardVideoAd {
    void setOnAdEventListener(OnAdEventListener eventListener);

    /**
     * True once the video played far enough to earn its reward.
     */
    boolean getRewarded();

    void setSlotId(String slotId);

    void load();

    void show();
}
