/*
 * Adapts a URL-based download library to the task-based EpubDownloader interface. start attaches
 * one TaskListener per task to the task's URL and starts that URL. The listener's end events
 * detach it again and forward complete, error or pause to the single callback, while a cancel only
 * detaches it. App network changes are relayed to the library through EpubNetwork. Files land in
 * the private EpubDownload directory, and the callback receives that temporary path.
 */
package com.lanrera.zxbook.reader.epub.download;

import com.lanrera.android.downloader.Downloader;
import com.lanrera.android.downloader.Listener;
import com.lanrera.android.downloader.Network;
import com.lanrera.android.downloader.OkHttpEngine;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.NetworkManager;
import com.lanrera.zxbook.reader.epub.EpubFiles;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

class EpubDownloaderImpl implements NetworkManager.NetworkChangeListener, EpubDownloader {
    private static final String TAG = "EpubDownloaderImpl";

    private EpubDownloader.DownloadCallback callback;
    /**
     * One listener per task, found again through an equal task, so that repeated starts reuse it;
     * guarded by this object's lock.
     */
    private Map<DownloadTask, TaskListener> listeners = new HashMap<>();
    private EpubNetwork networkListener;
    private Downloader downloader;

    EpubDownloaderImpl() {
        NetworkManager.getInstance().addNetworkChangeListener(this);
        // Built once with the download OkHttp client, the network adapter below and the private
        // download directory as its target.
        OkHttpClient client = ApiServiceFactory.getInstance().getDownloadClient();
        OkHttpEngine engine = new OkHttpEngine(client);
        networkListener = new EpubNetwork();
        downloader = new Downloader.Builder(AppUtils.getContext())
                .engine(engine)
                .network(networkListener)
                .targetDir(EpubFiles.getDownloadDir(AppUtils.getContext()))
                .build();
    }

    @Override
    public void start(DownloadTask task, boolean logicDownload) {
        registerListener(task);
        Logger.d(TAG, "invoke start for task = " + task);
        // The library is addressed by URL only; the listener is attached first so that events from
        // this start reach it.
        downloader.start(task.getUrl());
    }

    private synchronized void registerListener(DownloadTask task) {
        TaskListener l = listeners.get(task);
        if (l == null) {
            l = new TaskListener(task);
            Logger.d(TAG, "setupListener for task = " + task);
            listeners.put(task, l);
        }
        downloader.addListener(task.getUrl(), l);
    }

    private synchronized void unregisterListener(TaskListener l) {
        Logger.d(TAG, "unSetupListener for task = " + l.task);
        listeners.remove(l.task);
        downloader.removeListener(l.task.getUrl(), l);
    }

    @Override
    public void setCallback(EpubDownloader.DownloadCallback callback) {
        this.callback = callback;
    }

    private void notifyComplete(TaskListener l, String tmpPath) {
        unregisterListener(l);
        // Reading the field into a local means a concurrent setCallback cannot change it between
        // the null check and the call.
        EpubDownloader.DownloadCallback callback = this.callback;
        if (callback != null) {
            callback.onComplete(l.task, tmpPath);
        }
    }

    private void notifyError(TaskListener l) {
        // Unlike completion, error and pause also cancel the URL in the library, after the
        // listener has been detached.
        unregisterListener(l);
        downloader.cancel(l.task.getUrl());
        EpubDownloader.DownloadCallback callback = this.callback;
        if (callback != null) {
            callback.onError(l.task);
        }
    }

    private void notifyPause(TaskListener l) {
        unregisterListener(l);
        downloader.cancel(l.task.getUrl());
        EpubDownloader.DownloadCallback callback = this.callback;
        if (callback != null) {
            callback.onPause(l.task);
        }
    }

    private void notifyCancel(TaskListener l) {
        // Only detaches the listener; nothing is sent to the callback.
        unregisterListener(l);
    }

    /**
     * Bridges NetworkManager to the library's Network interface. It keeps a single listener, so a
     * new registration replaces the previous one, and any removal clears it whichever listener is
     * passed.
     */
    private static class EpubNetwork implements Network {
        private Network.OnChangedListener listener;

        @Override
        public void addOnChangedListener(Network.OnChangedListener l) {
            this.listener = l;
        }

        @Override
        public void removeOnChangedListener(Network.OnChangedListener l) {
            this.listener = null;
        }

        @Override
        public boolean isMobileConnected() {
            return NetworkManager.getInstance().isMobileConnected();
        }

        @Override
        public boolean isWifiConnected() {
            return NetworkManager.getInstance().isWifiConnected();
        }

        public void notifyChanged() {
            if (listener != null) {
                listener.onChanged();
            }
        }
    }

    @Override
    public void onNetworkChange() {
        // Called by NetworkManager, with which the constructor registers this object; the change
        // goes to whichever listener the library registered.
        networkListener.notifyChanged();
    }

    private class TaskListener implements Listener {
        /**
         * Last reported percentage; it starts at -1 so that the first multiple of ten is logged.
         */
        private int progress = -1;
        private final DownloadTask task;

        private TaskListener(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void onDownloadStart() {
            Logger.d(TAG, "onDownloadStart task = " + task);
        }

        @Override
        public void onDownloadProgress(int progress) {
            // Logs only a changed value that is a multiple of ten; e.g. reports of 9, 10, 10, 11
            // log once, at 10.
            if (this.progress != progress && progress % 10 == 0) {
                Logger.d(TAG, "onDownloadProgress progress = " + progress + ", task = " + task);
            }
            this.progress = progress;
        }

        @Override
        public void onDownloadPause() {
            Logger.d(TAG, "onDownloadPause task = " + task);
            notifyPause(this);
        }

        @Override
        public void onDownloadComplete(String tmppath) {
            Logger.d(TAG, "onDownloadComplete task = " + task);
            notifyComplete(this, tmppath);
        }

        @Override
        public void onDownloadError() {
            Logger.d(TAG, "onDownloadError task = " + task);
            notifyError(this);
        }

        @Override
        public void onDownloadCancel() {
            Logger.d(TAG, "onDownloadCancel task = " + task);
            notifyCancel(this);
        }
    }
}
