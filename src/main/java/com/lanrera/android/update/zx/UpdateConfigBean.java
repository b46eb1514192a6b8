/*
 * Holds one APK version record from the update endpoint. Strings default to empty, upgradeType to
 * 1 and the other numbers to 0, while apkUrl, apkMd5 and imageUrl stay null.
 */
package com.lanrera.android.update.zx;

public class UpdateConfigBean {
    public String versionName = "";
    public int versionCode;
    public String apkUrl;
    public String apkMd5;
    public String id = "";
    public String title = "";
    public String newFeature = "";
    public long publishTime = 0;
    public int publishType = 0;
    public int upgradeType = 1;
    public int popTimes = 0;
    public long popInterval = 0;
    public long fileSize;
    public String imageUrl;
    int minVersion;
    int targetVersion;
    boolean force;
    boolean patch;
    public int updateType;
}
