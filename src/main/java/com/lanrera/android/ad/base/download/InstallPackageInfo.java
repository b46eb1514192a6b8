/*
 * Plain holder for the package name, download URL and version code of an app to download.
 * DownloadTask copies the first two, and the stats wrapper reports all three.
 */
package com.lanrera.android.ad.base.download;

public class InstallPackageInfo {
    public String packageName;
    public String downloadUrl;
    public long verCode;

    public InstallPackageInfo() {
    }

    public InstallPackageInfo(String packageName, String downloadUrl, long verCode) {
        this.packageName = packageName;
        this.downloadUrl = downloadUrl;
        this.verCode = verCode;
    }

    @Override
    public String toString() {
        return "InstallPackageInfo{" +
                "packageName='" + packageName + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", verCode=" + verCode +
                '}';
    }
}
