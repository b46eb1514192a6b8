/*
 * Watches one DownloadManager row and translates each change into a DownloadStateListener
 * callback. On every change it re-queries the row through SystemDownloader.getSystemDownloadInfo.
 * A missing row means cancel, and pending or running means progress. Paused means pause, or
 * failure or success when the device is offline. Failed means failure unless every byte arrived.
 * lastStatus carries the previous status between changes, so success is reported only on a
 * transition into it.
 */
package com.lanrera.android.ad.base.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.stat.utils.NetworkUtils;

public class SystemDownloaderObserver extends ContentObserver {
    private final long taskId;
    private Context context;
    private SystemDownloader downloader;
    private DownloadStateListener listener;
    /**
     * Stays -1 until the first change is handled. Success is reported only when the previous
     * status is known and was not already successful, so a row seen as successful on its first
     * change raises no onSuccess.
     */
    private int lastStatus = -1;

    public SystemDownloaderObserver(Context context, long taskId, Handler handler, SystemDownloader downloader, DownloadStateListener listener) {
        super(handler);
        Logger.d("ZxAdDownload", "SystemDownloaderObserver --- SystemDownloaderObserver()");
        this.context = context;
        this.downloader = downloader;
        this.listener = listener;
        this.taskId = taskId;
    }

    @Override
    public void onChange(boolean selfChange) {
        // The older callback without a URI is routed to the two-argument form, which skips the URI
        // check when the URI is null.
        this.onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Logger.d("ZxAdDownload", "SystemDownloaderObserver --- onChange()");
        SystemDownloadInfo systemDownloadInfo = downloader.getSystemDownloadInfo(taskId);
        // The row is gone, so cancel is reported. This runs before the URI check, so any
        // notification reaching this observer can trigger it.
        if (systemDownloadInfo == null) {
            notifyCancel();

            return;
        }

        // Descendant notifications for other URIs are ignored.
        if (uri != null && !uri.equals(downloader.getUri(taskId))) {
            Logger.d("ZxAdDownload", "incorrect uri, uri = " + uri);
            return;
        }

        int status = systemDownloadInfo.status;
        int reason = systemDownloadInfo.reason;
        long soFarBytes = systemDownloadInfo.soFarBytes;
        long totalBytes = systemDownloadInfo.totalBytes;
        long timestamp = systemDownloadInfo.timestamp;
        // Only logged, in the form status_soFar_total_timestamp.
        String snapshot = status + "_" + soFarBytes + "_" + totalBytes + "_" + timestamp;
        Logger.d("ZxAdDownload", "SystemDownloaderObserver --- onChange(), snapshot = " + snapshot);

        switch (status) {
            case DownloadManager.STATUS_PENDING:
            case DownloadManager.STATUS_RUNNING:
                notifyProgress(systemDownloadInfo.progress);
                break;
            case DownloadManager.STATUS_PAUSED:
                // A paused row while offline is treated as failed. The exception is
                // ERROR_CANNOT_RESUME with all bytes received, which counts as success. lastStatus
                // then records the overridden status.
                if (!NetworkUtils.isOnline(context)) {
                    Logger.d("network unavailable!");
                    status = DownloadManager.STATUS_FAILED;
                    if (reason == DownloadManager.ERROR_CANNOT_RESUME &&
                            soFarBytes == totalBytes) {
                        Logger.d("reason == DownloadManager.ERROR_CANNOT_RESUME && soFarBytes == totalBytes");
                        status = DownloadManager.STATUS_SUCCESSFUL;
                        if (lastStatus != -1 && lastStatus != DownloadManager.STATUS_SUCCESSFUL) {
                            notifySuccess();
                        }
                    } else {
                        notifyFailure("reason = " + reason);
                    }

                    break;
                }
                // A pause with the network up is reported as a plain pause.
                notifyPause();

                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                if (lastStatus != -1 && lastStatus != DownloadManager.STATUS_SUCCESSFUL) {
                    notifySuccess();
                }
                break;
            case DownloadManager.STATUS_FAILED:
                // A failure after every byte arrived, e.g. 4096 of 4096 bytes with
                // ERROR_CANNOT_RESUME, is treated as success.
                if (reason == DownloadManager.ERROR_CANNOT_RESUME &&
                        soFarBytes == totalBytes) {
                    Logger.d("reason == DownloadManager.ERROR_CANNOT_RESUME && soFarBytes == totalBytes");
                    status = DownloadManager.STATUS_SUCCESSFUL;
                    if (lastStatus != -1 && lastStatus != DownloadManager.STATUS_SUCCESSFUL) {
                        notifySuccess();
                    }
                    break;
                }
                notifyFailure("reason = " + reason);
                break;
            default:
                break;
        }

        // Stores the status, possibly overridden above, for the next change's transition check.
        lastStatus = status;
    }

    private void notifyProgress(int progress) {
        if (listener != null) {
            listener.onProgress(taskId, progress);
        }
    }

    private void notifyPause() {
        if (listener != null) {
            listener.onPause(taskId);
        }
    }

    private void notifySuccess() {
        if (listener != null) {
            listener.onSuccess(taskId);
        }
    }

    private void notifyFailure(String msg) {
        if (listener != null) {
            listener.onError(taskId, msg);
        }
    }

    private void notifyCancel() {
        if (listener != null) {
            listener.onCancel(taskId);
        }
    }
}
