/*
 * Callbacks a download reports through, each keyed by the download's numeric id.
 */
package com.lanrera.android.ad.base.download;

public interface DownloadStateListener {
    void onProgress(long id, int progress);

    void onPause(long id);

    void onSuccess(long id);

    void onError(long id, String msg);

    void onCancel(long id);
}
