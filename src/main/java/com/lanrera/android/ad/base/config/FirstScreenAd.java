/*
 * A plain data holder for one splash-screen ad: its id, image and button redirect URLs, stay
 * duration, ignorable flag, and start and end times. The class does no validation or time-window
 * checks of its own.
 */
package com.lanrera.android.ad.base.config;

public class FirstScreenAd {
    /**
     * 广告ID
     */
    public long id;
    /**
     * 广告素材图片URL
     */
    public String imageUrl;
    /**
     * 广告素材图点击跳转URL
     */
    public String imageRedirectUrl;
    /**
     * 广告按钮文字点击跳转URL
     */
    public String buttonRedirectUrl;
    /**
     * 驻留时长
     */
    public int staySeconds;
    /**
     * 是否可忽略
     */
    public int ignorable;
    /**
     * 开始时间
     */
    public long startTime;
    /**
     * 结束时间
     */
    public long endTime;

    @Override
    public String toString() {
        // Lists every field. URL strings are wrapped in quotes, and numbers, including the int
        // ignorable flag, are printed raw.
        return "FirstScreenAd{" +
                "id=" + id +
                ", imageUrl='" + imageUrl + '\'' +
                ", imageRedirectUrl='" + imageRedirectUrl + '\'' +
                ", buttonRedirectUrl='" + buttonRedirectUrl + '\'' +
                ", staySeconds=" + staySeconds +
                ", ignorable=" + ignorable +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }
}
