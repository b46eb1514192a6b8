/*
 * Holds the settings for a feed ad request (ad count, ad-free tip and button flag, timeout) and
 * tracks retry and skip state across repeated loads. Each onRetry or onSKip call copies canRetry
 * and canSkip into the flags and then bumps the counter, so isRetry and isSkip describe the
 * attempt just started.
 */
package com.lanrera.android.ad.base.feed;

import com.lanrera.android.ad.base.BaseAdConfig;
import com.lanrera.android.ad.base.config.AdFormat;

public class FeedAdConfig extends BaseAdConfig {

    private boolean mIsRetry;
    private boolean mIsSkip;
    private int mRetryTime = 0;
    /**
     * Stays at -1 until setMaxRetryTimes is called, so with 0 retries done canRetry (0 < -1) and
     * canSkip (0 == -1) are both false.
     */
    private int mMaxRetryTimes = -1;
    /**
     * 广告数量
     */
    private int mAdCount;
    private String mAdFreeTip;
    private boolean mShowAdFreeBtn;
    private int mTimeout;

    public int getAdCount() {
        return mAdCount;
    }

    public void setAdCount(int adCount) {
        mAdCount = adCount;
    }

    public String getAdFreeTip() {
        return mAdFreeTip;
    }

    public void setAdFreeTip(String adFreeTip) {
        mAdFreeTip = adFreeTip;
    }

    public boolean isShowAdFreeBtn() {
        return mShowAdFreeBtn;
    }

    public void setShowAdFreeBtn(boolean showAdFreeBtn) {
        mShowAdFreeBtn = showAdFreeBtn;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    public void setMaxRetryTimes(int maxRetryTimes) {
        mMaxRetryTimes = maxRetryTimes;
    }

    @Override
    public final AdFormat getType() {
        return AdFormat.FEED;
    }

    @Override
    public boolean canRetry() {
        return mRetryTime < mMaxRetryTimes;
    }

    @Override
    public boolean canSkip() {
        return mRetryTime == mMaxRetryTimes && !mIsSkip;
    }

    @Override
    public boolean isRetry() {
        return mIsRetry;
    }

    @Override
    public boolean isSkip() {
        return mIsSkip;
    }

    @Override
    public void onSKip() {
        // Both callbacks read the limits before incrementing. With a max of 2, the first two calls
        // give retry true and skip false, the third gives retry false and skip true (2 == 2), and
        // later calls give both false.
        mIsRetry = canRetry();
        mIsSkip = canSkip();
        mRetryTime++;
    }

    @Override
    public void onRetry() {
        mIsRetry = canRetry();
        mIsSkip = canSkip();
        mRetryTime++;
    }
}
