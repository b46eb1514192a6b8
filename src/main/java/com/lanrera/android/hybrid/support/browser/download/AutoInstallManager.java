/*
 * Runs the download-and-install flow for apps that web pages request, and reports each step back
 * to the registered WebViews. A request starts in launchOrDownloadById, installOrUpdate or
 * downloadFromUrl, which put a DownloadTask2 into tasks. fetchDownloadUrl then finds the real
 * download address, startDownload saves the APK to the external cache, and installApk hands the
 * file to the installer. Each stage looks up its task first and stops if the task is gone, so
 * removing the map entry drops a request. Status goes out through postJsCallback.
 */
package com.lanrera.android.hybrid.support.browser.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.lanrera.android.hybrid.R;
import com.lanrera.android.hybrid.data.FreeAppBean;
import com.lanrera.android.hybrid.utils.HandlerDispatcher;
import com.lanrera.android.hybrid.utils.NetworkRequester;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.PackageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class AutoInstallManager {
    private static AutoInstallManager instance = null;

    /**
     * Creates the one shared manager on first use. Only the first caller's context is used, and
     * only its application context is kept.
     */
    public static AutoInstallManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AutoInstallManager.class) {
                if (instance == null) {
                    instance = new AutoInstallManager(context);
                }
            }
        }
        return instance;
    }

    private Context appContext = null;

    /**
     * Requests in progress, keyed by package name, or by URL for downloadFromUrl. getInstallStatus
     * treats a key here as downloading, and every final outcome removes it.
     */
    private ConcurrentHashMap<String, DownloadTask2> tasks = new ConcurrentHashMap<>();

    /**
     * Every read and write locks the list itself, so the loop in postJsCallback never overlaps an
     * add or a remove.
     */
    private List<WebView> webViews = new ArrayList<>();

    public AutoInstallManager(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * A version code above 0 means some version is installed, so the app is opened. Otherwise a
     * task with state 0 (button state 1) is registered and the lookup runs by app id.
     */
    public void launchOrDownloadById(int app_id, String packageName) {
        if (PackageUtil.getPackageVersionCode(appContext, packageName) > 0) {
            Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                appContext.startActivity(intent);
            }
        } else {
            tasks.put(packageName, new DownloadTask2(packageName, 0));
            String url = BrowserDownloadUtils.getUrlByID(app_id, appContext);
            fetchDownloadUrl(packageName, url);
        }
    }

    /**
     * For example, installed version 5 with requested version 7 gives STATE_INSTALLED_CAN_UPDATE,
     * which creates a task with button state 2. An existing task makes this call a cancel request.
     */
    public void installOrUpdate(String packageName, int version) {
        int status = getInstallStatus(packageName, version);
        switch (status) {
            case DownloadTask2.STATE_INSTALL_COMPLETE:
                Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    appContext.startActivity(intent);
                }
                break;
            case DownloadTask2.STATE_NONE:
            case DownloadTask2.STATE_INSTALLED_CAN_UPDATE:
                tasks.put(packageName, new DownloadTask2(packageName, status));
                String url = BrowserDownloadUtils.getUrlByPackageName(0, packageName, version, appContext);
                fetchDownloadUrl(packageName, url);
                break;
            case DownloadTask2.STATE_DOWNLOADING:
                DownloadTask2 task = tasks.get(packageName);
                // downloadId stays 0 until startDownload stores the requester's id, so a nonzero
                // id means the file transfer can be cancelled.
                if (task != null && task.downloadId != 0) {
                    NetworkRequester.getInstance(appContext).cancelTask(task.downloadId);
                } else {
                    // At this point only the URL lookup is pending. Removing the task makes
                    // startDownload return early when the lookup answers, so the cancelled status
                    // is sent here instead.
                    tasks.remove(packageName);
                    postJsCallback(packageName,
                        appContext.getString(R.string.zx_install_app),
                        true,
                        "STATE_DOWNLOAD_CANCLED",
                        0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The button state is read once, so every callback for this request reports the same value.
     */
    private void fetchDownloadUrl(final String packageName, final String url) {
        final DownloadTask2 task = tasks.get(packageName);
        if (task == null) {
            return;
        }
        final int state = task.state;
        postJsCallback(packageName, appContext.getString(R.string.zx_downloading), true, "STATE_PREPARING", state);
        NetworkRequester.getInstance(appContext).fetchText(url, new HandlerDispatcher<String>(null) {
            @Override
            protected void deliver(String value) {
                String downloadUrl = null;
                try {
                    // Any parse failure, including a missing value object, is caught here and
                    // leaves downloadUrl null, which leads to the error branch.
                    FreeAppBean appBean = new Gson().fromJson(value, FreeAppBean.class);
                    downloadUrl = appBean.getValue().getDownload_url();
                } catch (Exception e) {
                    e.printStackTrace();

                }
                if (TextUtils.isEmpty(downloadUrl)) {
                    tasks.remove(packageName);
                    postJsCallback(packageName,
                            appContext.getString(R.string.zx_download_error),
                            true,
                            "STATE_DOWNLOAD_ERROR",
                            state);
                } else {
                    startDownload(packageName, downloadUrl);
                }
            }
        });
    }

    /**
     * Turns each progress pair (first = bytes received, second = total) into a callback. The total
     * is tested before current, so a failure is reported as an error even if current is negative
     * as well.
     */
    private void startDownload(final String packageName, String downloadUrl) {
        final DownloadTask2 task = tasks.get(packageName);
        if (task == null) {
            return;
        }
        final int state = task.state;
        postJsCallback(packageName, appContext.getString(R.string.zx_downloading), true, "STATE_PREPARING", state);
        // Each download gets its own file named by timestamp. Failure and cancellation delete it,
        // and the install observer deletes it after installing.
        final String filePath = appContext.getExternalCacheDir() + "/" + System.currentTimeMillis() + ".apk";

        task.downloadId = NetworkRequester.getInstance(appContext).downloadFile(downloadUrl, filePath, new HandlerDispatcher<Pair<Integer, Integer>>(null) {
            @Override
            protected void deliver(Pair<Integer, Integer> value) {
                int total = value.second;
                int current = value.first;
                if (total == 0) {
                    postJsCallback(packageName, "0%", true, "STATE_DOWNLOADING", state);
                } else if (total < 0) {
                    //下载失败
                    new File(filePath).delete();
                    tasks.remove(packageName);
                    postJsCallback(packageName,
                            appContext.getString(R.string.zx_download_error),
                            true,
                            "STATE_DOWNLOAD_ERROR",
                            state);
                } else if (current < 0) {
                    //取消下载
                    new File(filePath).delete();
                    tasks.remove(packageName);
                    postJsCallback(packageName,
                            appContext.getString(R.string.zx_install_app),
                            true,
                            "STATE_DOWNLOAD_CANCLED",
                            state);
                } else if (current >= total) {
                    //下载完成
                    postJsCallback(packageName,
                            appContext.getString(R.string.zx_download_complete),
                            true,
                            "STATE_DOWNLOAD_COMPLETE",
                            state);
                    installApk(packageName, filePath);
                } else {
                    // The long cast stops current * 100 from overflowing int past about 21 million
                    // bytes. For example, 512 of 2048 gives 51200 / 2048 = 25.
                    int percent = (int) (((long) current * 100) / total);
                    // A percentage is posted only if it is at least lastPercent, which then rises
                    // by one. Starting from 0, a first 25% is posted and raises the counter to 1.
                    if (percent >= task.lastPercent) {
                        task.lastPercent++;
                        postJsCallback(packageName, percent + "%", true, "STATE_DOWNLOADING", state);
                    }
                }
            }
        });
    }

    /**
     * startDownload调用，注册监听安装完成回调
     *
     */
    private void installApk(final String packageName, String filePath) {
        final DownloadTask2 task = tasks.get(packageName);
        if (task == null) {
            return;
        }

        final int state = task.state;
        // Only this status sends enable as false.
        postJsCallback(packageName, appContext.getString(R.string.zx_installing), false, "STATE_INSTALLING", state);

        PackageUtil.installPackage(appContext, new File(filePath), new PackageUtil.InstallObserver() {
            @Override
            public void installed(File file, boolean success) {
                // Every request that reaches installation ends here: the APK is deleted, and the
                // task is removed so the package no longer reads as downloading.
                file.delete();
                tasks.remove(packageName);
                if (success) {
                    postJsCallback(packageName,
                            appContext.getString(R.string.zx_open_app),
                            true,
                            "STATE_INSTALL_COMPLETE",
                            state);
                } else {
                    postJsCallback(packageName,
                            appContext.getString(R.string.zx_install_error),
                            true,
                            "STATE_INSTALL_ERROR",
                            state);
                }
            }
        });
    }

    /**
     * installorupdate调用
     */
    public int getInstallStatus(String packageName, int version) {
        // A task in progress always counts as downloading. Otherwise a version code of 0 or less
        // means not installed, and installed 7 with requested 7 counts as complete.
        if (tasks.containsKey(packageName)) {
            return DownloadTask2.STATE_DOWNLOADING;
        } else {
            int installedVersion = PackageUtil.getPackageVersionCode(appContext, packageName);
            if (installedVersion > 0) {
                if (installedVersion >= version) {
                    return DownloadTask2.STATE_INSTALL_COMPLETE;
                } else {
                    return DownloadTask2.STATE_INSTALLED_CAN_UPDATE;
                }
            } else {
                return DownloadTask2.STATE_NONE;
            }
        }
    }

    public void registerWebView(WebView webView) {
        synchronized (webViews) {
            if (!webViews.contains(webView)) {
                webViews.add(webView);
            }
        }
    }

    public void unregisterWebView(WebView webView) {
        synchronized (webViews) {
            webViews.remove(webView);
        }
    }

    /**
     * packageName and content are escaped for double-quoted JS strings. enable and buttonState go
     * in unquoted, as a boolean and a number. The call runs on the main looper because WebView
     * must be used on the UI thread.
     */
    private void postJsCallback(final String packageName, final String content, final boolean enable, final String state, final int buttonState) {
        final String url = String.format(Locale.getDefault(), "javascript:notifyAppStatus(\"%s\",\"%s\",%s,\"%s\",%s)", escapeJs(packageName), escapeJs(content), enable, state, buttonState);

        Logger.e("AutoInstallManager", "postJSCallback:" + url);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The list is read when the runnable runs, so a WebView unregistered before then
                // gets nothing.
                synchronized (webViews) {
                    for (WebView webView : webViews) {
                        webView.loadUrl(url);
                    }
                }
            }
        });
    }

    // 转义后放入JS双引号字符串
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, so added escapes are not doubled
        // again. For example, a"b becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * The URL serves as both task key and package name, and the lookup step is skipped.
     */
    public void downloadFromUrl(String downloadUrl) {
        tasks.put(downloadUrl, new DownloadTask2(downloadUrl, 0));
        startDownload(downloadUrl, downloadUrl);
    }

    /**
     * The STATE_ constants are results of getInstallStatus. The state field is the button state
     * sent to the page.
     */
    public class DownloadTask2 {
        static final int STATE_NONE = 0;
        static final int STATE_INSTALL_COMPLETE = 1;
        static final int STATE_INSTALLED_CAN_UPDATE = 2;
        static final int STATE_DOWNLOADING = 3;
        String packageName = null;
        int state = STATE_NONE;
        int lastPercent = 0;
        long downloadId = 0;

        public DownloadTask2(String packageName, int state) {
            this.packageName = packageName;
            // 页面按钮状态：1 为新安装，2 为更新
            switch (state) {
                case STATE_NONE:
                    this.state = 1;
                    break;
                case STATE_INSTALLED_CAN_UPDATE:
                    this.state = 2;
                    break;
            }
        }
    }
}
