/*
 * Callbacks a backend uses to report download progress, completion, failure and pause.
 */
package com.lanrera.android.update;

public interface ZxDownloadListener {

    void onprogress(int progress);

    void onCompleted(ZxUpgradeInfo upgradeInfo, String path);

    void onFail();

    void onDownloadPause();
}
