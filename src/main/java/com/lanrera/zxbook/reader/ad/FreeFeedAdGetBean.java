/*
 * Ad-free period data; getEndTime turns a missing expiry time into 0.
 */
package com.lanrera.zxbook.reader.ad;

/**
 * 目前章节末广告的免广告时长信息
 */
public class FreeFeedAdGetBean {
    /**
     * 免广告到期时间
     */
    public Long time;

    /**
     * 目前仍剩多少分钟
     */
    public int remaining;

    public long getEndTime() {
        return time == null ? 0 : time;
    }
}
