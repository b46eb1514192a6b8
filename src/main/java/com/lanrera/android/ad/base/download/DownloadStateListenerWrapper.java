/*
 * Sits between the download code and a caller's DownloadStateListener. Every callback is logged
 * and forwarded to the wrapped listener when one is set. Begin, success, failure and cancel are
 * also reported as ad events through AdStats. Stats and package info arrive through setters after
 * construction; until then, events are dropped or sent without package fields. The begin event is
 * tied to the first progress callback, not to the start of the download.
 */
package com.lanrera.android.ad.base.download;

import com.lanrera.android.ad.base.stats.AdStats;
import com.lanrera.android.logger.Logger;

import java.util.HashMap;
import java.util.Map;

public class DownloadStateListenerWrapper implements DownloadStateListener {
    private DownloadStateListener listener;
    private AdStats stats;
    private InstallPackageInfo packageInfo;
    /**
     * Set on the first onProgress so that ad_download_begin is reported at most once per wrapper.
     * It is never reset, so a restarted download reuses the same flag and does not report begin
     * again.
     */
    private boolean beginReported;

    public DownloadStateListenerWrapper(DownloadStateListener listener) {
        this.listener = listener;
        Logger.d("ZxAdDownload", "DownloadStateListenerWrapper --- DownloadStateListenerWrapper()");
    }

    public void setStats(AdStats stats) {
        this.stats = stats;
        Logger.d("ZxAdDownload", "DownloadStateListenerWrapper --- setAdStat()");

    }

    public void setPackageInfo(InstallPackageInfo packageInfo) {
        this.packageInfo = packageInfo;
        Logger.d("ZxAdDownload", "DownloadStateListenerWrapper --- setInstallPackageInfo()");
    }

    @Override
    public void onProgress(long id, int progress) {
        Logger.d("ZxAdDownload", "DownloadStateListenerWrapper --- onProgress() called with: id = [" + id + "], progress = [" + progress + "]");
        if (listener != null) {
            listener.onProgress(id, progress);
        }

        if (!beginReported) {
            reportEvent("ad_download_begin");
            beginReported = true;
        }

    }

    @Override
    public void onPause(long id) {
        // Pause is forwarded to the wrapped listener but produces no stats event.
        Logger.d("ZxAdDownload", "DownloadStateListenerWrapper --- onPause() called with: id = [" + id + "]");

        if (listener != null) {
            listener.onPause(id);
        }
    }

    @Override
    public void onSuccess(long id) {
        Logger.d("ZxAdDownload", "DownloadStateListenerWrapper --- onSuccess() called with: id = [" + id + "]");

        if (listener != null) {
            listener.onSuccess(id);
        }

        reportEvent("ad_download_success");
    }

    @Override
    public void onError(long id, String msg) {
        Logger.d("ZxAdDownload", "DownloadStateListenerWrapper --- onError() called with: id = [" + id + "]"+", msg = ["+msg+"]");

        if (listener != null) {
            listener.onError(id, msg);
        }

        reportEvent("ad_download_failure");
    }

    @Override
    public void onCancel(long id) {
        Logger.d("ZxAdDownload", "DownloadStateListenerWrapper --- onCancel() called with: id = [" + id + "]");

        if (listener != null) {
            listener.onCancel(id);
        }

        reportEvent("ad_download_cancel");
    }

    /**
     * Builds the event parameters from packageInfo, replacing null strings with empty ones, and
     * sends them with an empty second argument. With no stats set, nothing is sent; with no
     * packageInfo, the map is sent empty.
     */
    private void reportEvent(String eventName) {
        if (stats != null) {
            Map<String, String> params = new HashMap<>();
            if (packageInfo != null) {
                params.put("packageName", packageInfo.packageName == null ? "" : packageInfo.packageName);
                params.put("downloadUrl", packageInfo.downloadUrl == null ? "" : packageInfo.downloadUrl);
                params.put("verCode", String.valueOf(packageInfo.verCode));
            }
            stats.onAdEvent(eventName, "", params);
        }
    }
}
