/*
 * Snapshot of one DownloadManager row, as read by SystemDownloader.getSystemDownloadInfo.
 */
package com.lanrera.android.ad.base.download;

public class SystemDownloadInfo {
    public int status;
    public int reason;
    public String localPath;
    public String title;
    public long soFarBytes;
    public long totalBytes;
    /**
     * Percent complete, computed from soFarBytes over totalBytes; it stays 0 while the total is
     * not positive.
     */
    public int progress;
    /**
     * Last-modified time of the row, as reported by DownloadManager.
     */
    public long timestamp;

    @Override
    public String toString() {
        return "SystemDownloadInfo{" +
                "status=" + status +
                ", reason=" + reason +
                ", path='" + localPath + '\'' +
                ", title='" + title + '\'' +
                ", progress=" + progress +
                ", soFarBytes=" + soFarBytes +
                ", totalBytes=" + totalBytes +
                ", timestamp=" + timestamp +
                '}';
    }
}
