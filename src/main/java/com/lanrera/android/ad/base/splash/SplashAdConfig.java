/*
 * Holds the splash request settings (container view, timeout, expected size) and tracks whether a
 * skip has happened, measured against the time this config was created.
 */
package com.lanrera.android.ad.base.splash;

import android.view.ViewGroup;

import com.lanrera.android.ad.base.BaseAdConfig;
import com.lanrera.android.ad.base.config.AdFormat;

public class SplashAdConfig extends BaseAdConfig {

    private static final long DURATION_ERROR = 2000;

    private ViewGroup mContainer;
    private int mTimeout;
    /**
     * Captured at construction, so both the skip window and the elapsed time in onSKip are counted
     * from when this object was built.
     */
    private long mFirstAdTime = System.currentTimeMillis();
    private boolean mIsSkip;
    private int mExpectWidth;
    private int mExpectHeight;

    public ViewGroup getContainer() {
        return mContainer;
    }

    public void setContainer(ViewGroup container) {
        mContainer = container;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    @Override
    public final AdFormat getType() {
        return AdFormat.SPLASH;
    }

    @Override
    public boolean canSkip() {
        // True only within the first 2000 ms after construction and only before onSKip has run.
        return System.currentTimeMillis() - mFirstAdTime < DURATION_ERROR && !mIsSkip;
    }

    @Override
    public boolean isSkip() {
        return mIsSkip;
    }

    @Override
    public void onSKip() {
        mIsSkip = true;
        // Shrinks the remaining timeout by the time already spent: with mTimeout at 3000 and 1200
        // ms elapsed, it becomes 1800; if the elapsed time reaches the timeout, the value is left
        // unchanged.
        int loadDuration = (int) (System.currentTimeMillis() - mFirstAdTime);
        if (loadDuration < mTimeout) {
            mTimeout -= loadDuration;
        }
    }

    public int getExpectWidth() {
        return mExpectWidth;
    }

    public void setExpectWidth(int expectWidth) {
        mExpectWidth = expectWidth;
    }

    public int getExpectHeight() {
        return mExpectHeight;
    }

    public void setExpectHeight(int expectHeight) {
        mExpectHeight = expectHeight;
    }

}
