/*
 * Abstracts the engine that runs a download task and reports each task's end to one callback as
 * complete, error or pause.
 */
package com.lanrera.zxbook.reader.epub.download;

public interface EpubDownloader {
    void setCallback(DownloadCallback callback);

    void start(DownloadTask task, boolean logicDownload);

    public interface DownloadCallback {
        void onComplete(DownloadTask task, String path);

        void onError(DownloadTask task);

        void onPause(DownloadTask task);
    }
}
