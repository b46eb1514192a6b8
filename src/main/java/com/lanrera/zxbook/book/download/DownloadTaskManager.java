/*
 * Tracks batch chapter downloads per book. A singleton keeps one task per book id with its
 * requested, succeeded and failed chapter ids, updates a progress notification and informs
 * registered listeners. Public calls only post to a dedicated HandlerThread, so task changes run
 * in order on that thread, while listener callbacks are posted to the main looper. start must come
 * before success or failure reports for a book, since reports for unknown books or chapters are
 * dropped. A task is removed once every requested chapter has succeeded or failed.
 */
package com.lanrera.zxbook.book.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.LongSparseArray;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.push.notification.NotificationBuilder;
import com.lanrera.zxbook.base.push.notification.NotificationCenter;
import com.lanrera.zxbook.base.push.notification.ProgressInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadTaskManager {
    private static DownloadTaskManager instance = new DownloadTaskManager();
    /**
     * Keyed by book id and touched only from methods posted to workHandler.
     */
    private LongSparseArray<DownloadTask> tasks = new LongSparseArray<>();
    /**
     * Iterated on the main thread by the dispatch methods.
     */
    private Set<OnBookDownloadListener> listeners = new HashSet<>();
    private Handler workHandler;
    private Handler mainHandler;

    private DownloadTaskManager() {
        mainHandler = new Handler(Looper.getMainLooper());

        HandlerThread thread = new HandlerThread("DownloadTaskManager");
        thread.start();
        workHandler = new Handler(thread.getLooper());
    }

    public static DownloadTaskManager getInstance() {
        return instance;
    }

    public void start(long bookId, String bookName, List<Long> chapterIds) {
        Logger.d("DownloadTaskManager", "start() called with: bookId = [" + bookId + "], bookName = [" + bookName + "], chapterIds = [" + chapterIds + "]");
        workHandler.post(() -> doStart(bookId, bookName, chapterIds));
    }

    /**
     * A second start for a book still in progress merges into the same task, so the total grows
     * and repeated ids collapse in the set.
     */
    private void doStart(long bookId, String bookName, List<Long> chapterIds) {
        DownloadTask task = tasks.get(bookId);
        if (task == null) {
            task = new DownloadTask();
            task.bookId = bookId;
            task.bookName = bookName;
            tasks.put(bookId, task);
        }
        task.chapterIds.addAll(chapterIds);
        postStart(bookId, bookName, task.chapterIds);
        updateNotification(task);
    }

    public void onChapterFailed(long bookId, long chapterId) {
        workHandler.post(() -> recordFailure(bookId, chapterId));
    }

    /**
     * Ignored for unknown books, chapters that were not requested, or chapters that already
     * succeeded, so a success is final.
     */
    private void recordFailure(long bookId, long chapterId) {
        DownloadTask task = tasks.get(bookId);
        if (task == null) {
            return;
        }
        if (!task.chapterIds.contains(chapterId)) {
            return;
        }
        if (task.successIds.contains(chapterId)) {
            return;
        }
        task.failedIds.add(chapterId);
        updateNotification(task);
    }

    public void onChaptersFailed(long bookId, Set<Long> errorIds) {
        workHandler.post(() -> recordFailures(errorIds, bookId));
    }

    /**
     * Filters the caller's set in place, keeping requested ids and dropping succeeded ones before
     * recording them.
     */
    private void recordFailures(Set<Long> errorIds, long bookId) {
        if (errorIds.isEmpty()) {
            return;
        }
        DownloadTask task = tasks.get(bookId);
        if (task == null) {
            return;
        }
        errorIds.retainAll(task.chapterIds);
        //下载不会同时成功和失败
        errorIds.removeAll(task.successIds);
        task.failedIds.addAll(errorIds);
        updateNotification(task);
    }

    public void onChapterSucceeded(long bookId, long chapterId) {
        workHandler.post(() -> recordSuccess(bookId, chapterId));
    }

    /**
     * A success removes any earlier failure for the same chapter.
     */
    private void recordSuccess(long bookId, long chapterId) {
        DownloadTask task = tasks.get(bookId);
        if (task == null) {
            return;
        }
        if (!task.chapterIds.contains(chapterId)) {
            return;
        }
        task.failedIds.remove(chapterId);
        task.successIds.add(chapterId);
        updateNotification(task);
    }


    /**
     * Progress counts finished chapters either way; total 20 with 12 successes and 3 failures
     * shows 15 / 20. When progress reaches total, the task is removed and the notification is
     * cancelled using the id cast to int. One toast then tells whether all chapters succeeded, and
     * listeners get onDownloadComplete. Otherwise they get a progress event and the notification
     * is shown again.
     */
    private void updateNotification(DownloadTask task) {
        int total = task.chapterIds.size();
        int success = task.successIds.size();
        int error = task.failedIds.size();
        int progress = success + error;

        NotificationBuilder builder = new NotificationBuilder();
        builder.setChannelId("downloadBookId")
                .setChannelName("章节下载")
                .setNotificationId(task.bookId)
                .setProgress(new ProgressInfo(total, progress, false))
                .setTitle(task.bookName)
                .setContent(progress + " / " + total)
                .setOngoing(true);

        if (progress == 0) {
            builder.setTicker("章节下载");
        }

        if (progress == total) {
            tasks.remove(task.bookId);
            NotificationCenter.getInstance().cancel((int) task.bookId);

            if (success == total) {
                showCompleteToast();
            } else {
                showFailToast();
            }


            postComplete(task.bookId, task.bookName, task.chapterIds, task.successIds, task.failedIds);
            Logger.d("DownloadTaskManager", "updateNotification: id = " + task.bookId + ", bookName = " + task.bookName + "total = " + total + ", success = " + success + ", error = " + error);
        } else {
            // Listeners receive the task's own sets, not copies.
            postProgress(task.bookId, task.bookName, task.chapterIds, task.successIds, task.failedIds);
            NotificationCenter.getInstance().show(builder);
        }
    }

    private void showCompleteToast() {
        ToastUtil.showShort(R.string.zx_download_complete);
    }

    public void cancel(long bookId) {
        workHandler.post(() -> doCancel(bookId));
    }

    /**
     * Drops the task and reports completion with an empty name and empty sets.
     */
    private void doCancel(long bookId) {
        tasks.remove(bookId);
        NotificationCenter.getInstance().cancel((int) bookId);
        showFailToast();
        postComplete(bookId, "", Collections.<Long>emptySet(), Collections.<Long>emptySet(), Collections.<Long>emptySet());
    }

    /**
     * Only shows the completion toast; no task state changes.
     */
    public void notifyAllComplete() {
        workHandler.post(() -> {
            showCompleteToast();
        });
    }

    private void showFailToast() {
        ToastUtil.showShort(R.string.zx_download_fail_try_again_later);
    }

    public interface OnBookDownloadListener {
        void onDownloadStart(long bookId, String bookName, Set<Long> chapterIds);

        void onDownloadProgress(long bookId, String bookName, Set<Long> chapterIds, Set<Long> successIds, Set<Long> errorIds);

        void onDownloadComplete(long bookId, String bookName, Set<Long> chapterIds, Set<Long> successIds, Set<Long> errorIds);
    }

    public void addOnBookDownloadListener(OnBookDownloadListener l) {
        listeners.add(l);
    }

    public void removeOnBookDownloadListener(OnBookDownloadListener l) {
        listeners.remove(l);
    }

    private void postStart(long bookId, String bookName, Set<Long> chapterIds) {
        mainHandler.post(() -> dispatchStart(bookId, bookName, chapterIds));
    }

    private void dispatchStart(long bookId, String bookName, Set<Long> chapterIds) {
        for (OnBookDownloadListener listener : listeners) {
            listener.onDownloadStart(bookId, bookName, chapterIds);
        }
    }

    private void postProgress(long bookId, String bookName, Set<Long> chapterIds, Set<Long> successIds, Set<Long> errorIds) {
        mainHandler.post(() -> dispatchProgress(bookId, bookName, chapterIds, successIds, errorIds));
    }

    private void dispatchProgress(long bookId, String bookName, Set<Long> chapterIds, Set<Long> successIds, Set<Long> errorIds) {
        for (OnBookDownloadListener listener : listeners) {
            listener.onDownloadProgress(bookId, bookName, chapterIds, successIds, errorIds);
        }
    }

    private void postComplete(long bookId, String bookName, Set<Long> chapterIds, Set<Long> successIds, Set<Long> failedIds) {
        mainHandler.post(() -> dispatchComplete(bookId, bookName, chapterIds, successIds, failedIds));
    }

    private void dispatchComplete(long bookId, String bookName, Set<Long> chapterIds, Set<Long> successIds, Set<Long> errorIds) {
        for (OnBookDownloadListener listener : listeners) {
            listener.onDownloadComplete(bookId, bookName, chapterIds, successIds, errorIds);
        }
    }

    class DownloadTask {
        long bookId;
        String bookName;
        Set<Long> chapterIds = new HashSet<>();
        Set<Long> successIds = new HashSet<>();
        Set<Long> failedIds = new HashSet<>();
    }

}
