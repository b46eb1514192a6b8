/*
 * Pairs a download task with an end code: 0 means success, -2 is read as blocked by mobile data,
 * and any other code is a plain failure.
 */
package com.lanrera.zxbook.reader.epub.download;

public class EpubDownloadResult {
    private final int code;
    private final DownloadTask task;

    EpubDownloadResult(DownloadTask task, int code) {
        this.task = task;
        this.code = code;
    }

    public boolean isSuccess() {
        return this.code == 0;
    }

    public boolean isMobileBlocked() {
        return this.code == -2;
    }

    @Override
    public String toString() {
        return "EpubDownloadResult{code=" + this.code + ", downloadTask=" + this.task + '}';
    }
}
