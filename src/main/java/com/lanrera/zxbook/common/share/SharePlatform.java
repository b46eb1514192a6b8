package com.lanrera.zxbook.common.share;

public enum SharePlatform {
    /**
     * qq平台
     */
    QQ,
    /**
     * qq 空间
     */
    QZONE,
    /**
     * 微信
     */
    WECHAT,
    /**
     * 朋友圈
     */
    WECHAT_MOMENTS,
}
