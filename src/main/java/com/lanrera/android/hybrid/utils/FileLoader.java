/*
 * Downloads files or APKs into a temp folder in external cache, can install them, and reports
 * per-key progress to listeners. loadPackage first fetches a JSON descriptor for the download URL,
 * loadFromUrl starts from a given URL, and loadFile downloads without installing; all three lead
 * to startDownload. Every change to a LoadState calls the singleton's notifyAndCleanup, which
 * gives listeners the live map and then drops ended entries. Status values: 1 downloading, 2 zero
 * total, 3 downloaded, 4 installing, 5 installed; -1, -2 and -3 mark failures or cancels.
 */
package com.lanrera.android.hybrid.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.lanrera.android.hybrid.data.FreeAppBean;
import com.lanrera.android.hybrid.support.browser.download.BrowserDownloadUtils;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.FileUtil;
import com.lanrera.android.utils.PackageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileLoader {
    private final String tempDir;
    private Context context = null;
    private static FileLoader instance = null;

    private ConcurrentHashMap<String, LoadState> loadStates = new ConcurrentHashMap<>();
    private List<UpdateListener> listeners = new ArrayList<>();

    /**
     * Runs once per process through getInstance and empties the temp folder, removing files left
     * by earlier runs.
     */
    private FileLoader(Context context) {
        this.context = context;
        tempDir = context.getExternalCacheDir() + "/autoloadTemp/";
        FileUtil.clearFolder(new File(tempDir));
    }

    /**
     * Only the first caller's context is used, as its application context; later contexts are
     * ignored.
     */
    public static FileLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (FileLoader.class) {
                if (instance == null) {
                    instance = new FileLoader(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    private static void logError(String msg) {
        Logger.e("FileLoader", msg);
    }


    private void fetchDownloadUrl(final String packageName, String packageUrl) {
        final LoadState loadState = loadStates.get(packageName);
        if (loadState == null) {
            return;
        }

        NetworkRequester.getInstance(context).fetchText(packageUrl, new HandlerDispatcher<String>(null) {
            @Override
            protected void deliver(String data) {
                try {
                    // A parse failure or a missing value throws and is handled like an empty URL:
                    // status -1, so the cleanup drops the entry.
                    FreeAppBean appInfo = new Gson().fromJson(data, FreeAppBean.class);
                    String downloadUrl = appInfo.getValue().getDownload_url();
                    if (!TextUtils.isEmpty(downloadUrl)) {
                        startDownload(packageName, downloadUrl);
                    } else {
                        loadState.setStatus(-1);
                    }
                } catch (Exception e) {
                    logError("requestAppAddress: " + e);
                    loadState.setStatus(-1);
                }
            }
        });
    }

    /**
     * Runs synchronously on whichever thread changed a LoadState. Listeners see entries that just
     * failed, installed or finished a download-only load in exactly this one call. Those entries
     * are gone afterwards.
     */
    private void notifyAndCleanup() {
        // 通知listener更新状态
        synchronized (listeners) {
            for (UpdateListener updateListener : listeners) {
                updateListener.onUpdate(loadStates);
            }
        }

        // 清除完成或错误状态的Task信息
        for (String pkgName : loadStates.keySet()) {
            LoadState loadState = loadStates.get(pkgName);
            int status = loadState.getStatus();
            // Covers every negative status set here (-1 error, -2 cancel or negative progress, -3
            // failed install) plus 5 after a successful install.
            if (status <= 0 || status == 5) {
                // 清除错误或已安装的Task
                loadStates.remove(pkgName);
                // 同时删除文件
                if (loadState.getFilePath() != null) {
                    File loadTemp = new File(loadState.getFilePath());
                    loadTemp.delete();
                }
            } else if (!loadState.isNeedInstall() && status == 3) {
                // 清除下载成功，并且已经回调listener的信息
                loadStates.remove(pkgName);
            }
        }
    }

    private void startDownload(final String packageName, String downloadUrl) {
        final LoadState loadState = loadStates.get(packageName);
        if (loadState == null) {
            return;
        }
        // setFilePath adds .apk for install entries, so a key pkg becomes tempDir plus pkg.apk,
        // while loadFile keeps pkg.
        loadState.setFilePath(tempDir + packageName);
        // The returned task id is saved for cancel, which cancels the network task only when the
        // id is above 0.
        long taskId = NetworkRequester.getInstance(context).downloadFile(downloadUrl, loadState.getFilePath(), new HandlerDispatcher<Pair<Integer, Integer>>(null) {
            @Override
            protected void deliver(Pair<Integer, Integer> data) {
                int total = data.second;
                int current = data.first;
                // A zero total sets status 2 without ending the entry, a negative total sets -1,
                // and a negative current falls through to -2.
                if (total == 0) {
                    loadState.setStatus(2);
                } else if (total < 0) {
                    loadState.setStatus(-1);
                } else if (current >= 0) {
                    if (current >= total) {
                        // progress is written directly rather than through setProgress, so only
                        // the next status change notifies, and it already shows 100.
                        loadState.progress = 100;
                        loadState.setStatus(3);
                        // Entries without needInstall were already removed by the cleanup that
                        // setStatus(3) triggered; install entries remain and move on to status 4.
                        if (loadState.isNeedInstall()) {
                            installDownloaded(packageName, loadState.getFilePath());
                        }
                    } else {
                        // The long product avoids int overflow: current 30,000,000 of total
                        // 60,000,000 gives 3,000,000,000 / 60,000,000 = 50, where an int product
                        // would wrap.
                        int percent = (int) (current * 100L / total);
                        if (percent > loadState.getProgress()) {
                            loadState.setProgress(percent);
                        }
                    }
                } else {
                    loadState.setStatus(-2);
                }
            }
        });
        loadState.setTaskId(taskId);
    }

    private void installDownloaded(String packageName, String packageFile) {
        final LoadState loadState = loadStates.get(packageName);
        if (loadState == null) {
            return;
        }

        // 转入安装模式
        loadState.setStatus(4);
        // The observer sets 5 on success or -3 on failure; either one triggers a cleanup that
        // removes the entry and deletes the APK.
        PackageUtil.installPackage(context, new File(packageFile), new PackageUtil.InstallObserver() {

            @Override
            public void installed(File apkFile, boolean success) {
                loadState.setStatus(success ? 5 : -3);
            }
        });

    }

    /**
     * Returns the live map, not a copy; entries vanish as notifyAndCleanup removes them.
     */
    public Map<String, LoadState> getLoadStates() {
        return loadStates;
    }

    public void addListener(UpdateListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(UpdateListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Cancels the network task when it has an id. Only an entry at status 1 moves to -2, which
     * removes it and deletes its partial file.
     */
    public void cancel(String packageName) {
        LoadState loadState = loadStates.get(packageName);
        if (loadState != null) {
            if (loadState.getTaskId() > 0) {
                NetworkRequester.getInstance(context).cancelTask(loadState.getTaskId());
            }
            // 仍在下载中时才修改状态
            if (loadState.status == 1) {
                loadState.setStatus(-2);
            }
        }
    }

    /**
     * Starts only when the package is not yet tracked and its installed version code is below the
     * requested one: installed 10 and requested 12 returns true, 12 and 12 returns false.
     */
    public boolean loadPackage(String packageName, int packageVersion) {
        boolean canLoad = false;
        if (!loadStates.containsKey(packageName)) {
            int installedVersion = PackageUtil.getPackageVersionCode(context, packageName);
            if (installedVersion < packageVersion) {
                canLoad = true;
            }
        }

        if (canLoad) {
            String packageUrl = BrowserDownloadUtils.getUrlByPackageName(0, packageName, packageVersion, context);
            LoadState state = new LoadState(packageVersion, true);
            // The entry goes into the map before status 1 is set, so the notification from
            // setStatus includes it and fetchDownloadUrl finds it.
            loadStates.put(packageName, state);
            state.setStatus(LoadState.STATUS_DOWNLOADING);
            fetchDownloadUrl(packageName, packageUrl);
        }

        return canLoad;
    }

    public boolean loadFromUrl(String packageName, int packageVersion, String downloadUrl) {
        boolean canLoad = false;

        if (!loadStates.containsKey(packageName)) {
            int installedVersion = PackageUtil.getPackageVersionCode(context, packageName);
            if (installedVersion < packageVersion) {
                canLoad = true;
            }
        }

        if (canLoad) {
            LoadState state = new LoadState(packageVersion, true);
            loadStates.put(packageName, state);
            state.setStatus(LoadState.STATUS_DOWNLOADING);
            startDownload(packageName, downloadUrl);
        }

        return canLoad;
    }

    /**
     * Keyed by file name with no version check; needInstall is false, so the file keeps its plain
     * name and is never installed.
     */
    public boolean loadFile(String fileName, String url) {
        if (loadStates.containsKey(fileName)) {
            return false;
        }

        LoadState loadState = new LoadState();
        loadStates.put(fileName, loadState);
        loadState.setStatus(LoadState.STATUS_DOWNLOADING);

        startDownload(fileName, url);

        return true;
    }

    public static class LoadState {
        private static final int STATUS_DOWNLOADING = 1;
        private int versionCode = 0;
        private int progress = 0;
        private int status = 0;
        private String filePath;
        /**
         * transient keeps needInstall and taskId out of Gson serialization, so a serialized state
         * carries only versionCode, progress, status and filePath.
         */
        private transient boolean needInstall = false;
        private transient long taskId;

        public LoadState() {
        }

        public LoadState(int versionCode, boolean needInstall) {
            this.versionCode = versionCode;
            this.needInstall = needInstall;
        }

        public String getFilePath() {
            return filePath;
        }

        public int getProgress() {
            return progress;
        }

        public int getStatus() {
            return status;
        }

        public long getTaskId() {
            return taskId;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public boolean isNeedInstall() {
            return needInstall;
        }

        public void setFilePath(String filePath) {
            if (needInstall && !filePath.endsWith(".apk")) {
                filePath += ".apk";
            }
            this.filePath = filePath;
        }

        /**
         * Both setters do nothing for an unchanged value. A change notifies through the static
         * instance and can remove this very entry, for example status -1.
         */
        public void setProgress(int progress) {
            if (this.progress != progress) {
                this.progress = progress;
                if (instance != null) {
                    instance.notifyAndCleanup();
                }
            }
        }

        public void setStatus(int status) {
            if (this.status != status) {
                this.status = status;
                if (instance != null) {
                    instance.notifyAndCleanup();
                }
            }
        }

        public void setTaskId(long taskId) {
            this.taskId = taskId;
        }

        @Override
        public String toString() {
            return versionCode + "-" + status + "-" + progress;
        }
    }

    /**
     * Receives the shared live map on the thread that changed a state, before ended entries are
     * removed.
     */
    public interface UpdateListener {
        void onUpdate(Map<String, LoadState> loadStates);
    }
}
