/*
 * Marks whether an ad is served from the app's own inventory (SELF) or loaded through an SDK
 * (SDK).
 */
package com.lanrera.android.ad.base.config;

public enum SourceType {
    /**
     * 自有广告
     */
    SELF,
    /**
     * 通过sdk加载的广告
     */
    SDK
}
