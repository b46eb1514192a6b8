package com.lanrera.zxbook.reader.epub.download;

/**
 * Each started task must end in exactly one callback of onComplete, onError or onPause, or the
 * blocking wait in the manager never ends.
 */
public interface EpubDownloader {
    void setCallback(DownloadCallback callback);

    void start(DownloadTask2 task, boolean logicDownload);

    public interface DownloadCallback {
        void onComplete(DownloadTask2 task, String path);

        void onError(DownloadTask2 task);

        void onPause(DownloadTask2 task);
    }
}
