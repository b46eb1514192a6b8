/*
 * Routes every call straight to the Bugly SDK. The first group forwards crash-reporting setup and
 * user tagging to Bugly, and the second forwards upgrade checks, downloads, dialogs and
 * installation to Beta. Most members are static and only pass their arguments through. setConfig
 * and the setters write Beta's public static fields, so those values are shared across the process
 * and the last write wins. Two instance methods, init with a strategy and getTables, go through
 * the mBeta field instead of Beta's static API.
 */
package com.lanrera.android.update.bugly;

import android.app.Activity;
import android.content.Context;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;
import com.tencent.bugly.beta.upgrade.UpgradeListener;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;
import com.tencent.bugly.proguard.B;
import com.lanrera.android.update.UpdateConfig;

import java.io.File;
import java.util.Set;

/**
 * 对Bugly中使用到的方法的封装
 */
public class BuglyWrapper {

    public static void init(Context context, String appId, boolean isDebug) {
        Bugly.init(context, appId, isDebug);
    }

    public static void init(Context context, String appId, boolean isDebug, BuglyStrategy buglyStrategy) {
        Bugly.init(context, appId, isDebug, buglyStrategy);
    }

    public static String getAppChannel() {
        return Bugly.getAppChannel();
    }

    public static void setIsDevelopmentDevice(Context context, boolean b) {
        Bugly.setIsDevelopmentDevice(context, b);
    }

    public static void setAppChannel(Context context, String channel) {
        Bugly.setAppChannel(context, channel);
    }

    public static void setUserId(Context context, String userId) {
        Bugly.setUserId(context, userId);
    }

    public static void setUserTag(Context context, int tag) {
        Bugly.setUserTag(context, tag);
    }

    public static void putUserData(Context context, String key, String value) {
        Bugly.putUserData(context, key, value);
    }

    //-----------------------------------------------分割线-----------------------------------------------//

    public static Beta getInstance() {
        return Beta.getInstance();
    }

    public static void checkUpgrade() {
        Beta.checkUpgrade();
    }

    /**
     * isManual and silence are handed to Beta unchanged; the no-argument overload above leaves
     * both choices to the SDK.
     */
    public static void checkUpgrade(boolean isManual, boolean silence) {
        Beta.checkUpgrade(isManual, silence);
    }

    public static UpgradeInfo getUpgradeInfo() {
        return Beta.getUpgradeInfo();
    }

    public static void init(Context context, boolean debug) {
        Beta.init(context, debug);
    }

    /**
     * Instance method: it and getTables delegate through mBeta rather than through Beta's static
     * methods.
     */
    public void init(Context context, boolean b, BuglyStrategy strategy) {
        mBeta.init(context, b, strategy);
    }

    public String[] getTables() {
        return mBeta.getTables();
    }

    public static void registerDownloadListener(DownloadListener downloadListener) {
        Beta.registerDownloadListener(downloadListener);
    }

    public static void unregisterDownloadListener() {
        Beta.unregisterDownloadListener();
    }

    public static DownloadTask startDownload() {
        return Beta.startDownload();
    }

    public static void cancelDownload() {
        Beta.cancelDownload();
    }

    public static DownloadTask getStrategyTask() {
        return Beta.getStrategyTask();
    }

    /**
     * Passes all sixteen arguments to Beta.showUpgradeDialog by position. Several neighbours share
     * a type, such as publishType and upgradeType or installRunnable and finishRunnable, so
     * swapping two would still compile and pass wrong values.
     */
    public static void showUpgradeDialog(String id, int versionCode, String versionName, long publishTime,
                                         int publishType, int upgradeType, String apkMd5, String newFeature,
                                         long fileSize, final String apkUrl, final String apkMd5InApk,
                                         final int patchType, final DownloadListener downloadListener,
                                         final Runnable installRunnable, final Runnable finishRunnable, boolean force) {
        Beta.showUpgradeDialog(id, versionCode, versionName, publishTime, publishType,
                upgradeType, apkMd5, newFeature, fileSize, apkUrl, apkMd5InApk, patchType,
                downloadListener, installRunnable, finishRunnable, force);
    }

    /**
     * Forwards twenty fields of an upgrade record by position. Adjacent parameters often share a
     * type, such as popTimes and updateType, so their order must follow Beta's signature exactly.
     */
    public static void onUpgradeReceived(
            String id, int versionCode, String versionName, long publishTime,
            int publishType, int upgradeType, String apkMd5, String newFeature,
            long fileSize, String apkUrl, String imageUrl,
            int popTimes, int updateType, long popInterval, String title, boolean force,
            boolean patch, int minVersion, String patchUrl, long patchSize) {
        Beta.onUpgradeReceived(id, versionCode, versionName, publishTime, publishType, upgradeType, apkMd5, newFeature,
                fileSize, apkUrl, imageUrl, popTimes, updateType, popInterval, title, force, patch, minVersion,
                patchUrl, patchSize);
    }

    /**
     * Returns the SDK's own strategy type from its proguard package, so callers are tied to that
     * SDK build (1.6.1 names it B).
     */
    public static B getUpgradeStrategy() {
        return Beta.getUpgradeStrategy();
    }

    public static void installApk(File apkFile) {
        Beta.installApk(apkFile);
    }

    public static void saveInstallEvent(boolean success) {
        Beta.saveInstallEvent(success);
    }

    public static void unInit() {
        Beta.unInit();
    }

    /**
     * Automatic checking and hotfix are always switched off, whatever the config holds; period,
     * activities, icon, channel and Wi-Fi auto-download are then copied from it. Activities are
     * added to canShowUpgradeActs without clearing it first, so a second call keeps the earlier
     * set, unlike setShowUpdateActivities.
     */
    public static void setConfig(UpdateConfig config) {
        Beta.autoCheckUpgrade = false;
        Beta.enableHotfix = false;
        Beta.upgradeCheckPeriod = config.getCheckPeriod();
        Beta.canShowUpgradeActs.addAll(config.getShowUpdateActivities());
        Beta.smallIconId = config.getSmallIconId();
        Beta.appChannel = config.getChannel();
        Beta.autoDownloadOnWifi = config.isAutoDownloadOnWifi();
        // Fixed at 8000 rather than read from the config, so setConfig callers cannot change this
        // delay, and no setter here covers it.
        Beta.initDelay = 8 * 1000;// 延迟8s检查更新
    }

    public static void setAutoCheckUpgrade(boolean autoCheckUpgrade) {
        Beta.autoCheckUpgrade = autoCheckUpgrade;
    }

    public static void setUpgradeCheckPeriod(long upgradeCheckPeriod) {
        Beta.upgradeCheckPeriod = upgradeCheckPeriod;
    }

    public static void setEnableHotfix(boolean enableHotfix) {
        Beta.enableHotfix = enableHotfix;
    }

    /**
     * Replaces rather than extends Beta.canShowUpgradeActs: after the clear, only the given
     * classes remain.
     */
    public static void setShowUpdateActivities(Set<Class<? extends Activity>> showUpdateActivities) {
        Beta.canShowUpgradeActs.clear();
        Beta.canShowUpgradeActs.addAll(showUpdateActivities);
    }

    public static void setSmallIconId(int smallIconId) {
        Beta.smallIconId = smallIconId;
    }

    public static void setAppChannel(String appChannel) {
        Beta.appChannel = appChannel;
    }

    public static void setAutoDownloadOnWifi(boolean autoDownloadOnWifi) {
        Beta.autoDownloadOnWifi = autoDownloadOnWifi;
    }

    /**
     * Beta keeps one static listener slot, so a later call replaces the earlier listener instead
     * of adding a second; setUpgradeStateListener behaves the same way.
     */
    public static void setUpgradeListener(UpgradeListener upgradeListener) {
        Beta.upgradeListener = upgradeListener;
    }

    public static void setUpgradeStateListener(UpgradeStateListener upgradeStateListener) {
        Beta.upgradeStateListener = upgradeStateListener;
    }

    /**
     * Backing instance for the two non-static methods; no static member touches it.
     */
    Beta mBeta;
}
