/*
 * Adds splash-specific events to the general ad callbacks: dismissal, skip, end of the countdown,
 * and clicks on self-served ads that carry a target address.
 */
package com.lanrera.android.ad.base.splash;

import com.lanrera.android.ad.base.AdListener;

public interface ZXSplashAdListener extends AdListener {

    /**
     * 开屏广告消失
     */
    void onADDismissed();

    /**
     * 跳过开屏广告
     */
    void onAdSkip();

    /**
     * 开屏广告倒计时结束
     */
    void onAdTimeOver();

    /**
     * 自营广告点击
     * @param targetUri 跳转地址
     */
    void onSelfAdClicked(String targetUri);
}
