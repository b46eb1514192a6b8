/*
 * Holds one app download: the source URL, the destination APK path, the package name, progress,
 * status and the listener that receives its callbacks. The constructor wraps the caller's listener
 * in a DownloadStateListenerWrapper bound to the SDK's stats. It derives the destination path from
 * the app's external files directory. It marks the task INSTALL_SUCCESS when the package is
 * already installed. Equality and hashing use only the package name, so two tasks for the same
 * package act as the same key in sets and maps.
 */
package com.lanrera.android.ad.base.download;

import android.content.Context;

import com.lanrera.android.ad.base.UnionAdSdk;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.PackageUtil;

import java.io.File;

public class DownloadTask {
    private String mDownloadUrl;
    private String mStoragePath;
    private String mName;
    private String mPackageName;
    private int mProgress;
    private Status mStatus;
    private String mKey;
    private DownloadStateListener mDownloadStateListener;

    public DownloadTask(Context context, InstallPackageInfo installPackageInfo, DownloadStateListener downloadStateListener) {
        this.mPackageName = installPackageInfo.packageName;
        this.mDownloadUrl = installPackageInfo.downloadUrl;
        this.mDownloadStateListener = initDownloadStateListenerWrapper(installPackageInfo, downloadStateListener);

        // The APK goes to <externalFilesDir>/apk/<packageName>.apk; for package com.example.app
        // that is .../apk/com.example.app.apk. If external storage is unavailable or the directory
        // cannot be created, mStoragePath stays null. SystemDownloader then resolves this task's
        // id as 0.
        File externalFilesDir = context.getExternalFilesDir(null);

        if (externalFilesDir != null) {
            final File file = new File(externalFilesDir, "apk");
            if (!file.exists() && !file.mkdirs()) {
                Logger.w("mkdirs failed, dir = " + file.getAbsolutePath());
            } else {
                mStoragePath = new File(file, mPackageName + ".apk").getAbsolutePath();
            }
        } else {
            Logger.w("externalFilesDir == null");
        }

        // An already installed package starts as INSTALL_SUCCESS, which makes
        // SystemDownloader.startDownload open the app instead of downloading it.
        this.mStatus = PackageUtil.checkInstall(context, mPackageName) ? Status.INSTALL_SUCCESS : Status.DEFAULT;
    }


    /**
     * Protected, so a subclass may override it to supply a different listener. The default reads
     * stats from the UnionAdSdk singleton once, at construction time.
     */
    protected DownloadStateListener initDownloadStateListenerWrapper(InstallPackageInfo installPackageInfo, DownloadStateListener downloadStateListener) {
        DownloadStateListenerWrapper downloadStateListenerWrapper = new DownloadStateListenerWrapper(downloadStateListener);
        downloadStateListenerWrapper.setStats(UnionAdSdk.getInstance().getStats());
        downloadStateListenerWrapper.setPackageInfo(installPackageInfo);
        return downloadStateListenerWrapper;
    }

    public DownloadStateListener getDownloadStateListener() {
        return mDownloadStateListener;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.mDownloadUrl = downloadUrl;
    }

    public String getStoragePath() {
        return mStoragePath;
    }

    public void setStoragePath(String storagePath) {
        this.mStoragePath = storagePath;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(Status status) {
        this.mStatus = status;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DownloadTask that = (DownloadTask) o;

        // Compares package names only, with two null names counting as equal; URL, path, progress
        // and status are ignored.
        return mPackageName != null ? mPackageName.equals(that.getPackageName()) : that.getPackageName() == null;
    }

    @Override
    public int hashCode() {
        return mPackageName != null ? mPackageName.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "DownloadTask{" +
                "mDownloadUrl='" + mDownloadUrl + '\'' +
                ", mStoragePath='" + mStoragePath + '\'' +
                ", mName='" + mName + '\'' +
                ", mPackageName='" + mPackageName + '\'' +
                ", mProgress=" + mProgress +
                ", mStatus=" + mStatus +
                ", mKey='" + mKey + '\'' +
                '}';
    }
}
