/*
 * Groups the ad slot id strings as constants, one for each of five formats: banner, interstitial,
 * native express, reward video and splash.
 */
package com.alvonix.weather.ad;

public class Slots {
    /**
     * 横幅广告
     */
    public static final String SLOTID_BANNER = "adx.banner.001";

    /**
     * 插屏广告
     */
    public static final String SLOTID_INTERSTITIAL = "adx.interstitial.002";


    /**
     * 信息流广告
     */
    public static final String SLOTID_NATIVE_EXPRESS = "adx.nativeexpress.003";

    /**
     * 激励广告
     */
    public static final String SLOTID_REWARDVIDEO = "adx.rewardvideo.004";

    /**
     * 开屏广告
     */
    public static final String SLOTID_SPLASH = "adx.splash.005";
}
