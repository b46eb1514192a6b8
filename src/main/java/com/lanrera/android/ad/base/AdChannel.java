/*
 * Maps a loader-side AdCode onto the channel enum whose name is written into the stats EventBean;
 * the from switch is the only logic.
 */
package com.lanrera.android.ad.base;

import com.lanrera.android.ad.base.config.AdCode;

/**
 * 广告渠道枚举
 */
public enum AdChannel {
    /**
     * 广点通
     */
    GDT,
    /**
     * 穿山甲
     */
    CSJ,
    /**
     * 网易
     */
    WY,
    /**
     * 魅族
     */
    MZ,
    JN,
    BIRD,
    ZX,
    /**
     * 快手
     */
    KS,
    /**
     * 自有广告
     */
    SELF,
    VIVO,
    FISH,
    /**
     * 未知
     */
    UN_KNOWN;

    /**
     * Each AdCode with a case maps to the constant of the same name, and any other code falls to
     * UN_KNOWN. SELF has no case, so from never returns SELF. A null adCode throws
     * NullPointerException in the switch.
     */
    public static AdChannel from(AdCode adCode) {
        switch (adCode) {
            case GDT:
                return GDT;
            case CSJ:
                return CSJ;
            case WY:
                return WY;
            case MZ:
                return MZ;
            case JN:
                return JN;
            case VIVO:
                return VIVO;
            case BIRD:
                return BIRD;
            case ZX:
                return ZX;
            case KS:
                return KS;
            case FISH:
                return FISH;
            default:
                return UN_KNOWN;
        }
    }
}
