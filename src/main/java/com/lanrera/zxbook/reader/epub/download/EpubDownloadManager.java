/*
 * Turns asynchronous EPUB downloads into blocking calls. startDownload registers a task, hands it
 * to the downloader and waits on a monitor until a downloader callback ends the task and stores
 * its result. Running tasks and finished results live in two collections guarded by this object's
 * lock, while a separate lock object serves only for wait and notify. A caller whose task equals a
 * running one joins that run instead of starting another. On mobile data, an unforced download
 * first probes the file size and may be refused before it starts.
 */
package com.lanrera.zxbook.reader.epub.download;

import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.NetworkManager;
import com.lanrera.zxbook.reader.epub.EpubStandardService;
import com.lanrera.zxbook.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class EpubDownloadManager implements EpubDownloader.DownloadCallback {
    private static final String TAG = "EpubDownloadManager";

    /**
     * Tasks handed to the downloader and not yet ended; guarded by synchronized(this).
     */
    private Set<DownloadTask> tasks = new HashSet<>();
    /**
     * Final outcome per task, kept after the task leaves tasks so that waiters can read it; it is
     * removed only when an equal task starts again.
     */
    private Map<DownloadTask, EpubDownloadResult> results = new HashMap<>();
    /**
     * Monitor used only for wait and notifyAll between waitForResult and handleEnd, separate from
     * the instance lock that guards the collections.
     */
    private final Object lock = new Object();
    private EpubDownloader downloader;

    public EpubDownloadManager() {
        downloader = new EpubDownloaderImpl();
        downloader.setCallback(this);
    }

    public static EpubDownloadManager getInstance() {
        return EpubDownloadManager.InstanceHolder.INSTANCE;
    }

    public EpubDownloadResult startDownload(String id, String url, String path, boolean logicDownload){
        DownloadTask task = new DownloadTask(id, url, path);
        // The size check runs before the task is registered, so a refused download never enters
        // tasks and returns without waiting.
        EpubDownloadResult errorResult = checkContentLength(task, logicDownload);
        if (errorResult != null) {
            Logger.e(TAG, "checkContentLength with error, result = " + errorResult);
            return errorResult;
        }

        invokeStart(task, logicDownload);
        // If the task was already running, invokeStart leaves it alone, and this waits for that
        // run to end.
        return waitForResult(task);
    }

    public boolean isDownloading(String id, String url, String path) {
        return isTaskRunning(new DownloadTask(id, url, path));
    }

    private synchronized void invokeStart(DownloadTask task, boolean logicDownload) {
        // Starting clears any result from an earlier run of the same task, so waitForResult cannot
        // pick up an old outcome.
        if (!tasks.contains(task)) {
            results.remove(task);
            tasks.add(task);
            Logger.d(TAG, "start download:" + task);
            downloader.start(task, logicDownload);
        } else {
            Logger.e(TAG, "invokeStart task exist:" + task);
        }
        logStatus("invokeStart");
    }

    private EpubDownloadResult checkContentLength(DownloadTask task, boolean logicDownload) {
        // The probe is skipped for forced downloads, for a task already running, and when not on
        // mobile data.
        if (!logicDownload && !isTaskRunning(task) && isMobileNetwork()) {
            long start = System.currentTimeMillis();
            Long contentLength = getContentLength2(task);
            Logger.d(TAG, "getDownloadContentLength = " + contentLength + ", time = " + (System.currentTimeMillis() - start));
            // An unknown length refuses with -1, and a length over 10485760 bytes (10 × 1024 ×
            // 1024) refuses with -2; e.g. 12000000 reported bytes gives -2, which prepareFile
            // reports as mobile-blocked. A length of 0, returned when the reply was neither 206
            // nor 200, lets the download proceed.
            if (contentLength == null) {
                return new EpubDownloadResult(task, -1);
            } else if (contentLength > 10485760) {
                //移动网络下不允许下载大于10M的文件
                return new EpubDownloadResult(task, -2);
            }
        }
        return null;
    }

    private synchronized void logStatus(String where) {
        Logger.d(TAG, where + " tasks = " + tasks.size() + ", result = " + results.size());
    }

    private void handleEnd(DownloadTask task, int errorCode) {
        // The result is stored and the task removed before the notify, so a woken waiter sees
        // isTaskRunning false and finds the result.
        synchronized (this) {
            results.put(task, new EpubDownloadResult(task, errorCode));
            if (!tasks.remove(task)) {
                Logger.e(TAG, "handleEnd cant find downloading task = " + task);
            }
            logStatus("handleEnd");
        }
        // The waiter holds lock from its isTaskRunning check until wait releases it, so this
        // notify cannot fall between the check and the wait.
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    private synchronized boolean isTaskRunning(DownloadTask task) {
        return tasks.contains(task);
    }

    private synchronized EpubDownloadResult getResult(DownloadTask task) {
        return results.get(task);
    }

    private EpubDownloadResult waitForResult(DownloadTask request) {
        synchronized (lock) {
            // Rechecks after every wakeup, because one notifyAll wakes the waiters of all tasks.
            while (isTaskRunning(request)) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Logger.e(TAG, "waitForResult occur InterruptedException");
                    // On interrupt the wait stops; if the task has not ended yet, the missing
                    // result below becomes code -1.
                    break;
                }
            }
        }

        EpubDownloadResult result = getResult(request);
        if (result == null) {
            Logger.e(TAG, "waitForResult end but cant get result:" + request);
            result = new EpubDownloadResult(request, -1);
        }
        return result;
    }

    @Override
    public void onComplete(DownloadTask task, String tmpPath) {
        Logger.d(TAG, "onComplete invoke bookId = " + task.getBookId());
        // The downloader writes into its own download directory, so the file is copied to the book
        // path before the task ends; success is reported only if the copy worked.
        boolean moved = copyFile(tmpPath, task.getPath());
        //TODO 拷贝失败后，是否尝试在原路径直接读取
        handleEnd(task, moved ? 0 : -1);
    }

    private boolean copyFile(String sour, String dest) {
        // Identical paths need no copy; otherwise an existing destination is deleted first, and
        // the source is deleted afterwards whether or not the copy succeeded.
        if (TextUtils.equals(sour, dest)) {
            return true;
        }
        try {
            File destFile = new File(dest);
            File sourFile = new File(sour);
            if (destFile.exists()) {
                destFile.delete();
            }
            boolean success = FileUtils.copyFile(sourFile, destFile);
            if (!success) {
                Logger.e(TAG, "copy file error, src = " + sour);
            }
            sourFile.delete();
            return success;
        } catch (Exception e) {
            Logger.e(TAG, e);
            return false;
        }
    }

    @Override
    public void onError(DownloadTask downTask) {
        Logger.e("onError invoke task = " + downTask);
        this.handleEnd(downTask, -1);
    }

    @Override
    public void onPause(DownloadTask downTask) {
        Logger.e("onPause invoke task = " + downTask);
        // A pause ends the task with -2, the same code the mobile size check uses.
        this.handleEnd(downTask, -2);
    }

    private boolean isMobileNetwork() {
        return NetworkManager.getInstance().isMobileConnected();
    }

    private Long getContentLength2(DownloadTask downloadTask) {
        Long contentLength = null;
        try {
            EpubStandardService service = ApiServiceFactory.getInstance().create(EpubStandardService.class);
            // Asks only for the first two bytes. A 206 reply carries the total after the "/" in
            // Content-Range, e.g. "bytes 0-1/5242880" gives 5242880; a 200 reply ignored the
            // range, so Content-Length is the full size. Any exception leaves the length null.
            Response<ResponseBody> response = service.getContentLength(downloadTask.getUrl(), "bytes=0-1").execute();

            ResponseBody body = null;
            try {
                body = response != null ? response.body() : null;
                if (response.code() == 206) {
                    String contentRange = response.headers().get("Content-Range");
                    String totalSize = contentRange.substring(contentRange.lastIndexOf('/') + 1);
                    contentLength = Long.parseLong(totalSize);
                } else if (response.code() == 200) {
                    String contentLen = response.headers().get("Content-Length");
                    contentLength = Long.parseLong(contentLen);
                } else {
                    Logger.e(TAG, "Response no Content-Length!");
                    contentLength = 0L;
                }
            } finally {
                // The streamed body is closed in every case without reading its content.
                if (body != null) body.close();
            }
        } catch (Exception e) {
            // any failure means the length is unknown
        }
        return contentLength;
    }

    /**
     * The singleton is built on the first getInstance call, which also creates the downloader and
     * registers its network listener.
     */
    private static class InstanceHolder {
        private static EpubDownloadManager INSTANCE = new EpubDownloadManager();
    }
}
