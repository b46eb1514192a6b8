/*
 * Holds the settings for a banner load: the container, the interval, the ad count and a retry/skip
 * counter. onRetry and onSKip take a snapshot of canRetry and canSkip before they increment
 * mRetryTime, and isRetry and isSkip report those snapshots.
 */
package com.lanrera.android.ad.base.banner;

import android.view.ViewGroup;

import com.lanrera.android.ad.base.BaseAdConfig;
import com.lanrera.android.ad.base.config.AdFormat;

public class BannerAdConfig extends BaseAdConfig {
    private ViewGroup mAdContainer;
    private int interval;
    private int mAdCount;

    private int mRetryTime = 0;
    /**
     * Starting at -1, canRetry (0 < -1) and canSkip (0 == -1) are both false until
     * setMaxRetryTimes is called.
     */
    private int mMaxRetryTimes = -1;//允许重试次数
    private boolean mIsSkip, mIsRetry;

    public int getAdCount() {
        return mAdCount;
    }

    public void setAdCount(int mAdCount) {
        this.mAdCount = mAdCount;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public ViewGroup getAdContainer() {
        return mAdContainer;
    }

    public void setAdContainer(ViewGroup mAdContainer) {
        this.mAdContainer = mAdContainer;
    }

    @Override
    public final AdFormat getType() {
        return AdFormat.BANNER;
    }

    public void setMaxRetryTimes(int retryTimes){
        this.mMaxRetryTimes = retryTimes;
    }

    @Override
    public boolean canRetry() {
        return mRetryTime < mMaxRetryTimes;
    }

    @Override
    public boolean canSkip() {
        // With a maximum of 1, the first onRetry sees canRetry true and moves the count to 1. The
        // next call sees canSkip true, sets mIsSkip and moves the count to 2, after which both
        // checks are false.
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
    public void onRetry() {
        mIsRetry = canRetry();
        mIsSkip = canSkip();
        mRetryTime++;
    }

    @Override
    public void onSKip() {
        mIsRetry = canRetry();
        mIsSkip = canSkip();
        mRetryTime++;
    }
}
