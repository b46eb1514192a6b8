/*
 * Rule set for one PositionCode: an ad-free flag plus the ad groups. getAdGroup picks the group in
 * effect now.
 */
package com.lanrera.android.ad.base.config;

import java.util.List;

public class AdRuleConfig {

    /**
     * 广告位类型
     */
    public PositionCode positionCode;

    public boolean adFree;

    /**
     * 广告组
     */
    public List<AdGroup> adGroups;

    public AdGroup getAdGroup() {
        if (adGroups == null) {
            return null;
        }
        // The first group in list order whose window strictly contains the current millisecond
        // time is returned, so a time exactly equal to startTime or endTime does not match.
        long currentTime = System.currentTimeMillis();
        for (AdGroup adGroup : adGroups) {
            if (currentTime > adGroup.startTime && currentTime < adGroup.endTime) {
                return adGroup;
            }
        }
        return null;
    }


    @Override
    public String toString() {
        return "AdRuleConfig{" +
                "positionCode=" + positionCode +
                ", adFree=" + adFree +
                ", adGroups=" + adGroups +
                '}';
    }
}
