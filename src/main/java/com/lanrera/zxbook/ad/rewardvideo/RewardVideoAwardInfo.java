/*
 * Carries the outcome passed to AdManager when a reward video page closes: its source, whether
 * free time was received, and how much.
 */
package com.lanrera.zxbook.ad.rewardvideo;

public class RewardVideoAwardInfo {

    public String source;

    //获得时长
    public int awardTime;

    public boolean hasReceive;


    @Override
    public String toString() {
        return "RewardVideoAwardInfo{" +
                "source='" + source + '\'' +
                ", awardTime=" + awardTime +
                ", hasReceive=" + hasReceive +
                '}';
    }
}
