package com.lanrera.android.ad.base.config;

/**
 * Ad sources. Each one selects its own slot id attribute keys in AdGroup.
 */
public enum AdCode {
    /**
     * 腾讯广点通
     */
    GDT,
    /**
     * 穿山甲
     */
    CSJ,
    /**
     * 网易接口
     */
    WY,
    /**
     * 魅族
     */
    MZ,
    /**
     * 聚南宫
     */
    JN,

    /**
     * VIVO
     */
    VIVO,

    /**
     * 点金鸟
     */
    BIRD,
    ZX,
    /**
     * 快手
     */
    KS,
    /**
     * 鱼塘
     */
    FISH;

}
