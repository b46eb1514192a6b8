/*
 * Drives APK downloads through Android's DownloadManager and turns changes to its rows into
 * DownloadStateListener callbacks. startDownload maps a DownloadTask to a DownloadManager id,
 * persisted in AdLoggerPrefs under the task's storage path. It then inspects that row and either
 * reports success, resumes, restarts or enqueues a fresh request. For each id in use, a
 * SystemDownloaderObserver is registered on the row's content URI and kept in mObservers, so
 * repeated starts reuse one observer. Pause and resume write the download provider's status column
 * directly, while cancel removes the row.
 */
package com.lanrera.android.ad.base.download;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrera.android.ad.base.util.AdLoggerPrefs;
import com.lanrera.android.logger.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SystemDownloader {
    public static final String ROOT_URL = "content://downloads/my_downloads";

    public static final String STATUS = "status";

    /**
     * Raw values written to the status column by pauseDownload and resumeDownload.
     */
    public static final int STATUS_PAUSED_BY_APP = 193;
    public static final int STATUS_RUNNING = 192;

    private Uri mRootUri;
    private final ContentResolver mContentResolver;

    private DownloadManager mDownloadManager;
    private Context mContext;
    /**
     * Observers keyed by DownloadManager id; at most one is registered per id, and its entry is
     * removed on unregister.
     */
    private Map<Long, SystemDownloaderObserver> mObservers;
    private final AdLoggerPrefs mSpUtils;

    private Handler mHandler;

    public SystemDownloader(Context context) {
        mRootUri = Uri.parse(ROOT_URL);
        mContext = context;
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        mContentResolver = mContext.getContentResolver();
        mObservers = new HashMap<>();
        mSpUtils = AdLoggerPrefs.getInstance();

        // Observer callbacks are delivered on the main thread through this handler.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Entry point for a start action. An installed app is launched instead. Otherwise, any
     * exception thrown while querying or enqueuing becomes an onError on the task's listener.
     */
    public void startDownload(DownloadTask downloadTask) {
        final String tag = "ZxAdDownload";
        Logger.d(tag, "SystemDownloader --- startDownload()");
        if (null == downloadTask) {
            Logger.d(tag, "SystemDownloader --- downloadTask == null");
            return;
        }

        if (downloadTask.getStatus() == Status.INSTALL_SUCCESS) {
            openApp(downloadTask);
            return;
        }

        try {
            // The id saved by an earlier realStart for the same storage path, or 0 when the task
            // has no path.
            long taskId = getTaskId(downloadTask);
            SystemDownloadInfo systemDownloadInfo = getSystemDownloadInfo(taskId);
            Logger.d(tag, "SystemDownloader --- systemDownloadInfo = " + systemDownloadInfo);
            if (systemDownloadInfo != null) {
                downloadTask.setName(systemDownloadInfo.title);
                // The download is complete, e.g. 5,000,000 of 5,000,000 bytes. If the file is
                // still on disk, success is reported at once and no observer is attached.
                // Otherwise the row is discarded and the download starts over.
                if (systemDownloadInfo.totalBytes > 0 && systemDownloadInfo.soFarBytes == systemDownloadInfo.totalBytes) {
                    if (systemDownloadInfo.localPath != null && new File(systemDownloadInfo.localPath).exists()) {
                        //already downloaded
                        onDownloadSuccess(systemDownloadInfo, getTaskId(downloadTask), downloadTask.getDownloadStateListener());
                        return;
                    }

                    taskId = restartTask(downloadTask, taskId);
                } else {
                    // Paused rows are resumed under the same id; failed rows are removed and
                    // enqueued again with a new id; rows in any other status are left as they are.
                    if (systemDownloadInfo.status == DownloadManager.STATUS_PAUSED) {
                        resumeDownload(downloadTask);
                    } else if (systemDownloadInfo.status == DownloadManager.STATUS_FAILED) {
                        taskId = restartTask(downloadTask, taskId);
                    }
                }
            } else {
                // There is no row for the stored id, so any observer still held for it is dropped
                // and a new request is enqueued.
                unregisterContentObserver(taskId);
                taskId = realStart(downloadTask);
            }

            // Attaches an observer to the id now in use; from here on it reports progress, pause,
            // success, failure and cancel.
            if (taskId >= 0) {
                registerContentObserver(taskId, downloadTask.getDownloadStateListener());
            }
        } catch (Exception e) {
            Logger.e(tag, "SystemDownloader --- Exception: ", e);
            onDownloadFailure(downloadTask, e.getMessage());
        }
    }

    /**
     * Launches the installed package's main activity; a package without a launch intent only gets
     * a log line.
     */
    private void openApp(DownloadTask downloadTask) {
        String packageName = downloadTask.getPackageName();
        Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            mContext.startActivity(launchIntent);
        } else {
            Logger.d("ZxAdLogger", "SystemDownloader --- packageManager.getLaunchIntentForPackage() is null");
        }
    }

    /**
     * Removes the old DownloadManager row and its observer before enqueuing again, so the old id
     * stops producing callbacks. Returns the new id, which realStart has already persisted.
     */
    private long restartTask(DownloadTask downloadTask, long taskId) {
        mDownloadManager.remove(taskId);
        unregisterContentObserver(taskId);
        //restart
        taskId = realStart(downloadTask);
        return taskId;
    }

    public Uri getUri(long taskId) {
        return ContentUris.withAppendedId(mRootUri, taskId);
    }

    /**
     * Task ids are persisted by storage path, so a task rebuilt later for the same package finds
     * its earlier download.
     */
    private long getTaskId(DownloadTask downloadTask) {
        if (downloadTask == null || TextUtils.isEmpty(downloadTask.getStoragePath())) {
            return 0;
        }

        return mSpUtils.getLong(downloadTask.getStoragePath());
    }

    private void setTaskId(DownloadTask downloadTask, long taskId) {
        if (downloadTask == null || TextUtils.isEmpty(downloadTask.getStoragePath())) {
            return;
        }

        mSpUtils.saveLong(downloadTask.getStoragePath(), taskId);
    }

    /**
     * Does nothing when an observer already exists for the id, so a second startDownload call does
     * not double the callbacks. notifyForDescendants is true, so changes under the row's URI also
     * reach the observer.
     */
    private void registerContentObserver(long taskId, DownloadStateListener downloadStateListener) {
        final String tag = "ZxAdDownload";
        Logger.d(tag, "SystemDownloader --- registerContentObserver() called with: taskId = [" + taskId + "]");
        SystemDownloaderObserver observer = mObservers.get(taskId);
        if (observer == null) {
            observer = new SystemDownloaderObserver(mContext, taskId, mHandler, this, downloadStateListener);
            mObservers.put(taskId, observer);

            Uri uri = getUri(taskId);
            mContentResolver.registerContentObserver(uri, true, observer);
            Logger.d(tag, "SystemDownloader --- mContentResolver.registerContentObserver()");
        }
    }

    private void unregisterContentObserver(long taskId) {
        final String tag = "ZxAdDownload";
        Logger.d(tag, "SystemDownloader --- unregisterContentObserver() called with: taskId = [" + taskId + "]");
        SystemDownloaderObserver observer = mObservers.get(taskId);
        if(observer != null) {
            mObservers.remove(taskId);

            mContentResolver.unregisterContentObserver(observer);
            Logger.d(tag, "SystemDownloader --- mContentResolver.unregisterContentObserver()");
        }
    }

    private void onDownloadSuccess(SystemDownloadInfo systemDownloadInfo, long taskId, DownloadStateListener downloadStateListener) {
        final String tag = "ZxAdDownload";
        Logger.d(tag, "SystemDownloader --- onDownloadSuccess()");
        if (downloadStateListener != null) {
            downloadStateListener.onSuccess(taskId);
        }
    }

    /**
     * Reports through onError with the id currently persisted for the task, which is 0 when the
     * task has no storage path.
     */
    private void onDownloadFailure(DownloadTask downloadTask, String msg) {
        final String tag = "ZxAdDownload";
        Logger.d(tag, "SystemDownloader --- onDownloadFailure()");
        DownloadStateListener downloadStateListener = downloadTask.getDownloadStateListener();
        if (downloadStateListener != null) {
            downloadStateListener.onError(getTaskId(downloadTask), msg);
        }
    }

    /**
     * get the status of the task by downloadId {@link DownloadManager}
     *
     * @param downloadId
     * @return the download info, or null if the task is not found
     */
    public SystemDownloadInfo getSystemDownloadInfo(long downloadId) {
        SystemDownloadInfo systemDownloadInfo = null;
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = mDownloadManager.query(query);

        // Only the first matching row is read; the cursor is closed whether or not a row was
        // found.
        if (cursor != null && cursor.moveToFirst()) {
            int status = cursor.getInt(cursor
                    .getColumnIndex(DownloadManager.COLUMN_STATUS));
            int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));

            String path = null;
            // Above Android M, the local path comes from the file URI in COLUMN_LOCAL_URI; on M
            // and below, COLUMN_LOCAL_FILENAME is read directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                String local_uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (local_uri != null) {
                    path = Uri.parse(local_uri).getPath();
                }
            } else {
                path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
            }

            String title = cursor.getString(cursor
                    .getColumnIndex(DownloadManager.COLUMN_TITLE));
            long soFarBytes = cursor
                    .getLong(cursor
                            .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            long totalBytes = cursor.getLong(cursor
                    .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            int progress = 0;
            // Integer percent, truncated: 2,500,000 of 10,000,000 bytes gives 25. With a total of
            // 0 or less, progress stays 0.
            if (totalBytes > 0) {
                progress = (int) (((float) soFarBytes / (totalBytes >= 0 ? totalBytes : 0)) * 100);
            }

            long timestamp = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP));
            systemDownloadInfo = new SystemDownloadInfo();
            systemDownloadInfo.status = status;
            systemDownloadInfo.reason = reason;
            systemDownloadInfo.localPath = path;
            systemDownloadInfo.title = title;
            systemDownloadInfo.soFarBytes = soFarBytes;
            systemDownloadInfo.totalBytes = totalBytes;
            systemDownloadInfo.timestamp = timestamp;
            systemDownloadInfo.progress = progress;
        }
        if (cursor != null) {
            cursor.close();
        }
        return systemDownloadInfo;
    }

    /**
     * Names the task after its package when it has no name yet, then enqueues it. The returned id
     * is persisted under the storage path so that later startDownload calls find this download.
     */
    private long realStart(DownloadTask downloadTask) {
        final String tag = "ZxAdDownload";
        Logger.d(tag, "SystemDownloader --- realStart()");
        String title = downloadTask.getPackageName();
        if (TextUtils.isEmpty(downloadTask.getName())) {
            downloadTask.setName(title);
        }

        String url = downloadTask.getDownloadUrl();
        String path = downloadTask.getStoragePath();
        Logger.d(tag, "name: " + downloadTask.getName() + ", path: " + path + ", url = " + url);
        long downloadId = enqueue(downloadTask);

        Logger.d(tag, "id: " + downloadId + ", task: " + downloadTask);
        setTaskId(downloadTask, downloadId);
        return downloadId;
    }

    /**
     * start download
     */
    private long enqueue(DownloadTask downloadTask) {
        Logger.d("ZxAdDownload", "SystemDownloader --- enqueue()");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadTask.getDownloadUrl()));
        String path = downloadTask.getStoragePath();
        mkDir(path);
        request.setDestinationUri(Uri.parse("file://" + path));
        request.setTitle(downloadTask.getName());
        request.setAllowedOverRoaming(false);

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        return mDownloadManager.enqueue(request);
    }

    /**
     * Creates only the immediate parent directory of the path, if it is missing; an empty path is
     * ignored.
     */
    private void mkDir(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdir();
            }
        }
    }

    /**
     * Updates the status column of the task's row through the ContentResolver rather than through
     * a DownloadManager method; the row is found through the persisted id.
     */
    public void pauseDownload(DownloadTask downloadTask) {
        Uri uri = getUri(getTaskId(downloadTask));
        ContentValues values = new ContentValues();
        values.put(STATUS, STATUS_PAUSED_BY_APP);

        mContentResolver.update(uri, values, null, null);
    }

    /**
     * Uses the same mechanism as pauseDownload but writes STATUS_RUNNING; startDownload also calls
     * this for rows it finds paused.
     */
    public void resumeDownload(DownloadTask downloadTask) {
        Uri uri = getUri(getTaskId(downloadTask));
        ContentValues values = new ContentValues();
        values.put(STATUS, STATUS_RUNNING);

        mContentResolver.update(uri, values, null, null);
    }

    /**
     * Removes the row for the persisted id. If its observer is notified afterwards, it finds no
     * row and reports onCancel.
     */
    public void cancelDownload(DownloadTask downloadTask) {
        mDownloadManager.remove(getTaskId(downloadTask));
    }

}
