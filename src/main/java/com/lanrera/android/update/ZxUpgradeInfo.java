/*
 * Holds the details of one available version, copied field by field from either the imported
 * UpgradeInfo or an UpdateConfigBean, so callers work with one type. A single EMPTY instance,
 * built by the private constructor, means no version. It is recognised by identity, through
 * isEmpty here and through a direct comparison in UpdateManager.
 */
package com.lanrera.android.update;

import com.tencent.bugly.beta.UpgradeInfo;
import com.lanrera.android.update.zx.UpdateConfigBean;

public class ZxUpgradeInfo {
    public static final int TYPE_RECOMMEND = 1;
    public static final int TYPE_FORCE = 2;
    /**
     * Text fields default to empty strings, while apkPath, apkMd5, apkUrl and imageUrl default to
     * null; on EMPTY only the text fields are non-null.
     */
    public String id = "";
    public String title = "";
    public String newFeature = "";
    public String apkPath;

    public long publishTime = 0L;
    public int publishType = 0;
    /**
     * upgradeType drives isForce and defaults to recommend; updateType is a separate copied value
     * that getUpdateType returns.
     */
    public int upgradeType = TYPE_RECOMMEND;
    public int popTimes = 0;
    public long popInterval = 0L;
    public String versionName = "";
    public int versionCode;
    public String apkMd5;

    public String apkUrl;
    public long fileSize;
    public String imageUrl;

    public int updateType;

    static final ZxUpgradeInfo EMPTY = new ZxUpgradeInfo();

    private ZxUpgradeInfo() {
    }

    /**
     * Both constructors need a non-null source and copy the same fifteen fields; apkPath stays
     * null in both.
     */
    public ZxUpgradeInfo(UpgradeInfo upgradeInfo) {
        this.id = upgradeInfo.id;
        this.title = upgradeInfo.title;
        this.newFeature = upgradeInfo.newFeature;
        this.publishTime = upgradeInfo.publishTime;
        this.publishType = upgradeInfo.publishType;
        this.upgradeType = upgradeInfo.upgradeType;
        this.popTimes = upgradeInfo.popTimes;
        this.popInterval = upgradeInfo.popInterval;
        this.versionCode = upgradeInfo.versionCode;
        this.versionName = upgradeInfo.versionName;
        this.apkMd5 = upgradeInfo.apkMd5;
        this.apkUrl = upgradeInfo.apkUrl;
        this.fileSize = upgradeInfo.fileSize;
        this.imageUrl = upgradeInfo.imageUrl;
        this.updateType = upgradeInfo.updateType;
    }

    public ZxUpgradeInfo(UpdateConfigBean upgradeInfo) {
        this.id = upgradeInfo.id;
        this.title = upgradeInfo.title;
        this.newFeature = upgradeInfo.newFeature;
        this.publishTime = upgradeInfo.publishTime;
        this.publishType = upgradeInfo.publishType;
        this.upgradeType = upgradeInfo.upgradeType;
        this.popTimes = upgradeInfo.popTimes;
        this.popInterval = upgradeInfo.popInterval;
        this.versionCode = upgradeInfo.versionCode;
        this.versionName = upgradeInfo.versionName;
        this.apkMd5 = upgradeInfo.apkMd5;
        this.apkUrl = upgradeInfo.apkUrl;
        this.fileSize = upgradeInfo.fileSize;
        this.imageUrl = upgradeInfo.imageUrl;
        this.updateType = upgradeInfo.updateType;
    }

    public CharSequence getTitle() {
        return title;
    }

    public String getNewFeature() {
        return newFeature;
    }

    public int getUpdateType() {
        return updateType;
    }

    public String getUrl() {
        return apkUrl;
    }

    public String getMd5() {
        return apkMd5;
    }

    /**
     * True only for TYPE_FORCE (2); any other value, 0 included, counts as not forced.
     */
    public boolean isForce() {
        return upgradeType == TYPE_FORCE;
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }


    @Override
    public String toString() {
        // Prints only url, md5 and upgradeType, for example ZxUpgradeInfo{url=null, md5=null,
        // type=1} for EMPTY.
        return "ZxUpgradeInfo{" +
                "url=" + apkUrl +
                ", md5=" + apkMd5 +
                ", type=" + upgradeType +
                '}';
    }
}
