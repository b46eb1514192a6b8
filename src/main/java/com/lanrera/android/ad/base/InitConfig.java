/*
 * Plain holder of SDK start-up values. UnionAdSdk.init reads the application, stats, interaction
 * handler and debug flag from it, and passes the application and flag on to each registered
 * provider.
 */
package com.lanrera.android.ad.base;

import android.app.Application;

import com.lanrera.android.ad.base.stats.AdStats;

public class InitConfig {
    private Application mApplication;
    private AdStats mStats;
    private boolean mDebug;
    private AdInteraction mAdInteraction;

    public Application getApplication() {
        return mApplication;
    }

    public void setApplication(Application application) {
        this.mApplication = application;
    }

    public AdStats getStats() {
        return mStats;
    }

    public void setStats(AdStats stats) {
        this.mStats = stats;
    }

    public void setAdInteraction(AdInteraction adInteraction) {
        mAdInteraction = adInteraction;
    }

    public AdInteraction getAdInteraction() {
        return mAdInteraction;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }
}
