package com.lanrera.android.ad.base.config;

/**
 * The display format of an ad; constants may be matched by name, so keep names stable.
 */
public enum AdFormat {
    /**
     * 信息流广告
     */
    FEED,
    /**
     * banner广告
     */
    BANNER,
    /**
     * 开屏广告
     */
    SPLASH,
    /**
     * 视频广告
     */
    VIDEO,
    /**
     * 混合广告
     */
    MIX,
    /**
     * 插屏广告
     */
    INTERACTION,
    /**
     * 全屏视频广告
     */
    FULLSCREEN_VIDEO

}
