/*
 * Callbacks for a download's lifecycle: start, percent progress, completion with file path, pause,
 * cancel, error.
 */
package com.lanrera.android.downloader;

public interface Listener {

    void onDownloadStart();

    void onDownloadProgress(int percent);

    void onDownloadComplete(String filePath);

    void onDownloadPause();

    void onDownloadCancel();

    void onDownloadError();
}
