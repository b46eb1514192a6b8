/*
 * Download manager that runs all task control on one background handler thread. The public start,
 * pause, resume and cancel methods only post messages, and handleMessage dispatches each one to
 * the matching internal method. The constructor queues INIT first, so stored records become tasks
 * before any later request is handled. Tasks are kept by URL. Listeners for a URL that has no task
 * wait in a cache, are handed to the task when it is added, and are taken back when it is removed.
 * Network changes pause or restart tasks that disallow mobile data.
 */
package com.lanrera.android.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Downloader implements Handler.Callback, Network.OnChangedListener {
    /**
     * Message codes. Each value also indexes ACTIONS for logging, so the two must stay in the same
     * order.
     */
    private static final int INIT = 0;
    private static final int ENQUEUE = 1;
    private static final int PAUSE = 2;
    private static final int RESUME = 3;
    private static final int CANCEL = 4;
    private static final int NETWORK_CHANGE = 5;
    private static final String[] ACTIONS = {"INIT", "ENQUEUE", "PAUSE", "RESUME", "CANCEL", "NETWORK_CHANGE"};

    private Context mContext;
    private int mThreads;
    private HttpClient mEngine;
    private DownloadStore mRecordHelper;
    private ExecutorService mExecutorService;
    private String mDirName;
    private File mDir;
    private String mTargetDir;
    /**
     * Live tasks by URL, read and written through the synchronized addTask, removeTask and
     * getTask.
     */
    private Map<String, DownloadTask2> mTasks;
    /**
     * Listeners for URLs that currently have no task, kept until a task for that URL is added.
     */
    private Map<String, Set<Listener>> mCacheListeners;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private Network mNetwork;

    private Downloader(Builder builder) {
        mContext = builder.mContext;
        mThreads = builder.mThreads;
        mEngine = builder.mEngine;
        mRecordHelper = builder.mRecordHelper;
        mExecutorService = builder.mExecutorService;
        mDirName = builder.mDirName;
        mTargetDir = builder.mTargetDir;
        mTasks = new HashMap<>();
        mCacheListeners = new HashMap<>();

        // The handler runs on its own thread, and INIT is queued before any caller can post, so
        // restore runs first.
        mHandlerThread = new HandlerThread("Download Handler Thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), this);
        mHandler.sendEmptyMessage(INIT);

        mNetwork = builder.mNetwork;
        if (mNetwork != null) {
            mNetwork.addOnChangedListener(this);
        }
    }

    /**
     * Hands any cached listeners for the URL to the new task and clears that cache entry so they
     * are not handed over twice.
     */
    private synchronized void addTask(String url, DownloadTask2 task) {
        task.addListeners(mCacheListeners.get(url));
        mCacheListeners.remove(url);
        mTasks.put(url, task);
    }

    /**
     * Removing the task after cancelling keeps its listeners cached, so a later start for the same
     * URL reaches them again.
     */
    private void cancelInternal(String url) {
        DownloadTask2 task = getTask(url);
        if (task != null) {
            task.cancel();
            removeTask(url, task);
        } else {
            Logger.w("cancel failed: url = " + url);
        }
    }

    /**
     * Builds the target file from the URL's file name inside the download directory. An existing
     * task is reused only while its file still exists. If the file is gone, the old task is
     * cancelled and a fresh one is made with the current thread count. Either way start is called,
     * so enqueueing a URL that is already running calls start again on the same task.
     */
    private void enqueueInternal(String url) {
        String fileName = IoUtil.fileNameOf(url);
        File dir = getDir();
        File file = new File(dir, fileName);

        DownloadTask2 task = getTask(url);
        if (task != null && !file.exists()) {
            // Removing first moves the old task's listeners into the cache, so addTask below gives
            // them to the new task.
            removeTask(url, task);
            task.cancel();
            task = null;
        }

        if (task == null) {
            String filePath = file.getAbsolutePath();
            DownloadInfo info = new DownloadInfo();
            info.setUrl(url);
            info.setThreads(mThreads);
            info.setPath(filePath);
            task = new DownloadTask2(info, mEngine, mExecutorService, mRecordHelper, mNetwork);
            addTask(url, task);
        }

        task.start();
    }

    /**
     * An explicit target directory takes precedence. Otherwise a folder named mDirName under the
     * app's external files directory is used. A mkdirs failure is only logged. If external storage
     * is unavailable, mDir stays null and the next call tries again.
     */
    private synchronized File getDir() {
        if (mDir == null) {
            if (!TextUtils.isEmpty(mTargetDir)) {
                mDir = new File(mTargetDir);
                if (!mDir.exists()) {
                    if (!mDir.mkdirs()) {
                        Logger.w("create directory failed, directory = " + mTargetDir);
                    }
                }
            } else {
                File externalFilesDir = mContext.getExternalFilesDir(null);
                if (externalFilesDir != null) {
                    mDir = new File(externalFilesDir, mDirName);
                    if (!mDir.exists()) {
                        if (!mDir.mkdirs()) {
                            Logger.w("create directory failed.");
                        }
                    }
                } else {
                    Logger.w("externalFilesDir == null");
                }
            }
        }

        return mDir;
    }

    private synchronized DownloadTask2 getTask(String url) {
        return mTasks.get(url);
    }

    /**
     * Rebuilds tasks from stored records without starting them. A record whose file no longer
     * exists on disk is deleted from the store instead.
     */
    private void initInternal() {
        List<DownloadInfo> records = mRecordHelper.getRecords();
        Logger.d("records: " + records);
        if (records != null) {
            for (DownloadInfo record : records) {
                String path = record.getPath();
                File file = new File(path);
                if (!file.exists()) {
                    mRecordHelper.deleteRecord(record);
                    continue;
                }
                DownloadTask2 task2 = new DownloadTask2(record, mEngine, mExecutorService, mRecordHelper, mNetwork);
                addTask(record.getUrl(), task2);
            }
        }
        Logger.d("tasks: " + mTasks);
    }

    /**
     * Only tasks that disallow mobile data react. A mobile connection pauses them and a Wi-Fi
     * connection starts them. When mobile is reported connected, the Wi-Fi check is skipped.
     */
    private void onNetworkChangeInternal() {
        for (DownloadTask2 task : mTasks.values()) {
            if (task.getInfo() != null && !task.getInfo().isEnableMobile()) {
                if (mNetwork.isMobileConnected()) {
                    task.pause();
                } else if (mNetwork.isWifiConnected()) {
                    task.start();
                }
            }
        }
    }

    private void pauseInternal(String url) {
        DownloadTask2 task = getTask(url);
        if (task != null) {
            task.pause();
        } else {
            Logger.w("pause failed: url = " + url);
        }
    }

    /**
     * Merges the task's listeners into any already cached for the URL before dropping the task.
     */
    private synchronized void removeTask(String url, DownloadTask2 task) {
        Set<Listener> set = mCacheListeners.get(url);
        if (set == null) {
            set = new HashSet<>();
            mCacheListeners.put(url, set);
        }
        set.addAll(task.takeListeners());
        mTasks.remove(url);
    }

    /**
     * Restarts an existing task only. Unlike start, it never creates a task or checks the file.
     */
    private void resumeInternal(String url) {
        DownloadTask2 task = getTask(url);
        if (task != null) {
            task.start();
        } else {
            Logger.w("resume failed: url = " + url);
        }
    }

    /**
     * Attaches to the live task if there is one, otherwise caches the listener until addTask hands
     * it over.
     */
    public synchronized void addListener(String url, Listener listener) {
        DownloadTask2 task = getTask(url);
        if (task != null) {
            task.addListener(listener);
        } else {
            Set<Listener> set = mCacheListeners.get(url);
            if (set == null) {
                set = new HashSet<>();
                mCacheListeners.put(url, set);
            }
            set.add(listener);
        }
    }

    /**
     * Public controls return at once, and the work runs later on the handler thread in arrival
     * order.
     */
    public void cancel(String url) {
        mHandler.obtainMessage(CANCEL, url).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // An unknown code throws before the ACTIONS lookup, so that index stays in range.
        long startTime = SystemClock.elapsedRealtime();
        switch (msg.what) {
            case INIT:
                initInternal();
                break;
            case ENQUEUE:
                enqueueInternal((String) msg.obj);
                break;
            case PAUSE:
                pauseInternal((String) msg.obj);
                break;
            case RESUME:
                resumeInternal((String) msg.obj);
                break;
            case CANCEL:
                cancelInternal((String) msg.obj);
                break;
            case NETWORK_CHANGE:
                onNetworkChangeInternal();
                break;
            default:
                throw new IllegalArgumentException("unknown type: " + msg.what);
        }
        long endTime = SystemClock.elapsedRealtime();
        Logger.d("handleMessage: action = " + ACTIONS[msg.what] + ", time = " + (endTime - startTime) + "ms.");
        return true;
    }

    @Override
    public void onChanged() {
        mHandler.sendEmptyMessage(NETWORK_CHANGE);
    }

    public void pause(String url) {
        mHandler.obtainMessage(PAUSE, url).sendToTarget();
    }

    /**
     * Stops network callbacks and lets the handler thread finish messages already due; later posts
     * are not processed. It then shuts down the executor, including one supplied to the Builder,
     * so it accepts no new work.
     */
    public void release() {
        if (mNetwork != null) {
            mNetwork.removeOnChangedListener(this);
        }
        mHandlerThread.quitSafely();
        mExecutorService.shutdown();
    }

    public synchronized void removeListener(String url, Listener listener) {
        DownloadTask2 task = getTask(url);
        if (task != null) {
            task.removeListener(listener);
        } else {
            Set<Listener> set = mCacheListeners.get(url);
            if (set != null) {
                set.remove(listener);
            }
        }
    }

    public void resume(String url) {
        mHandler.obtainMessage(RESUME, url).sendToTarget();
    }

    public void start(String url) {
        mHandler.obtainMessage(ENQUEUE, url).sendToTarget();
    }

    public static class Builder {
        private Context mContext;
        private int mThreads;
        private HttpClient mEngine;
        private DownloadStore mRecordHelper;
        private ExecutorService mExecutorService;
        private String mDirName;
        private String mTargetDir;
        private Network mNetwork;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Fills in defaults: 5 threads when the value is zero or negative, OkHttpEngine, a
         * RecordDatabase store, a cached thread pool, and "Download" as the directory name.
         * Network and targetDir stay null unless set.
         */
        public Downloader build() {

            if (mThreads <= 0) {
                mThreads = 5;
            }

            if (mEngine == null) {
                mEngine = new OkHttpEngine();
            }

            if (mRecordHelper == null) {
                mRecordHelper = new RecordDatabase(mContext);
            }

            if (mExecutorService == null) {
                ThreadFactory threadFactory = IoUtil.newThreadFactory("Download Dispatcher",
                        false);
                mExecutorService = Executors.newCachedThreadPool(threadFactory);
            }

            if (TextUtils.isEmpty(mDirName)) {
                mDirName = "Download";
            }

            return new Downloader(this);
        }

        public Builder dirName(String dirName) {
            mDirName = dirName;
            return this;
        }

        public Builder engine(HttpClient engine) {
            mEngine = engine;
            return this;
        }

        public Builder executorService(ExecutorService executorService) {
            mExecutorService = executorService;
            return this;
        }

        public Builder network(Network network) {
            mNetwork = network;
            return this;
        }

        public Builder recordHelper(DownloadStore recordHelper) {
            mRecordHelper = recordHelper;
            return this;
        }

        public Builder targetDir(String targetDir) {
            mTargetDir = targetDir;
            return this;
        }

        public Builder threads(int threads) {
            mThreads = threads;
            return this;
        }
    }
}
