/*
 * Implements IUpdate against the app's own update endpoint. checkUpdate fetches the config on an
 * IO thread, applies the daily throttle to automatic checks and reports the result to
 * UpdateManager on the main thread. The last fetched info is kept in a field so download() can
 * fetch its APK. The completed file is kept in turn, so install() can verify it against the
 * installed app's package name and signing certificates before launching the system installer.
 * Calls therefore need the order init, checkUpdate, download, install, with each step relying on
 * state left by the previous one.
 */
package com.lanrera.android.update;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.lanrera.android.downloader.Downloader;
import com.lanrera.android.downloader.Listener;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.update.zx.UpdateApi;
import com.lanrera.android.update.zx.UpdateConfigBean;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

/**
 * 升级服务API实现
 */

class ZxUpdateImpl implements IUpdate {

    private Context context;
    /**
     * Set only when a download completes; install() dereferences it, so install() must be called
     * after that.
     */
    private ApkFile downloadedFile;
    private DialogCountHelper countHelper;
    /**
     * Holds the last info from the server, stored before throttling, so download() can still use
     * it when an automatic result was suppressed.
     */
    private ZxUpgradeInfo upgradeInfo;
    private UpdateConfig config;

    @Override
    public void init(Application context, UpdateConfig config) {
        this.context = context;
        this.config = config;
        this.countHelper = new DialogCountHelper(context);
    }

    /**
     * 请求升级信息。
     */
    @Override
    public void checkUpdate(boolean isManual) {
        countHelper.dumpState();

        Observable
                .fromCallable(new Callable<ZxUpgradeInfo>() {
                    @Override
                    public ZxUpgradeInfo call() throws Exception {
                        // Runs on the IO scheduler; a network exception propagates out of call()
                        // into the error consumer below.
                        UpdateConfigBean updateConfig = requestUpdateConfig(isManual);
                        if (updateConfig == null) {
                            // A missing result or value is reported as EMPTY rather than null;
                            // null is reserved for request errors.
                            return ZxUpgradeInfo.EMPTY;
                        }
                        ZxUpgradeInfo upgradeInfo = new ZxUpgradeInfo(updateConfig);
                        ZxUpdateImpl.this.upgradeInfo = upgradeInfo;
                        // Automatic checks are counted and replaced by EMPTY once the day's limit
                        // is reached; manual checks are never suppressed and only refresh the day
                        // record.
                        if (!isManual) {
                            if (countHelper.shouldShowUpgrade(upgradeInfo)) {
                                upgradeInfo = ZxUpgradeInfo.EMPTY;
                            }
                        } else {
                            countHelper.updateShowRecord(upgradeInfo);
                        }
                        return upgradeInfo;

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ZxUpgradeInfo>() {
                    @Override
                    public void accept(ZxUpgradeInfo upgradeInfo) throws Exception {
                        UpdateManager.getInstance().onUpgradeResponse(upgradeInfo, isManual);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.i("ZxUpdate", "checkUpdate: ", throwable);
                        // Any error in the fetch or throttle step is reported as a null response
                        // with the same manual flag.
                        UpdateManager.getInstance().onUpgradeResponse(null, isManual);
                    }
                });

    }


    private UpdateConfigBean requestUpdateConfig(boolean isManual){
        try {
            HttpResultBean<UpdateConfigBean> updateResultBean = ApiServiceFactory.getInstance().create(UpdateApi.class).checkUpdate();
            // Returns the payload, or null when the response or its value is absent; exceptions
            // are logged and rethrown so that checkUpdate's error path handles them.
            return (updateResultBean != null && updateResultBean.getValue() != null )? updateResultBean.getValue() : null;
        } catch (Exception e) {
            Logger.e("ZxUpdate", "checkUpdateInternal: ", e);
            throw e;
        }
    }

    @Override
    public void download(ZxDownloadListener listener) {
        // Relies on upgradeInfo having been set by a completed checkUpdate.
        startDownload(upgradeInfo,listener);
    }

    private void startDownload(final ZxUpgradeInfo info, final ZxDownloadListener downloadListener){
        Logger.i("ZxUpdate", "downloadFile: " + info.apkUrl);
        // A single-thread downloader is built on each call, and the listener is keyed by the same
        // URL that is passed to start() below.
        Downloader downloader = new Downloader.Builder(context)
                .threads(1)
                .build();
        downloader.addListener(info.getUrl(), new Listener() {
            @Override
            public void onDownloadStart() {
                Log.i("ZxUpdate", "onDownloadStart: ");
            }

            @Override
            public void onDownloadProgress(int i) {
                Log.d("ZxUpdate", "onDownloadProgress() called with: i = [" + i + "]");
                if (downloadListener != null) {
                    downloadListener.onprogress(i);
                }
            }

            @Override
            public void onDownloadPause() {
                Logger.d("ZxUpdate", "onDownloadPause() called");
                if (downloadListener != null) {
                    downloadListener.onDownloadPause();
                }
            }

            @Override
            public void onDownloadComplete(String s) {
                Logger.i("ZxUpdate", "onDownloadComplete() called with: s = [" + s + "]");
                File file = new File(s);
                // The finished path is kept with the expected MD5 so install() knows which file to
                // verify; UpdateManager is told before the caller's listener.
                downloadedFile = new ApkFile(file, info.getMd5());
                UpdateManager.getInstance().onDownloadCompleted(info, s, true);
                if (downloadListener != null) {
                    downloadListener.onCompleted(info, s);
                }
            }

            @Override
            public void onDownloadError() {
                Log.d("ZxUpdate", "onDownloadError() called");
                if (downloadListener != null) {
                    downloadListener.onFail();
                }
            }

            @Override
            public void onDownloadCancel() {
                Log.d("ZxUpdate", "onDownloadCancel() called");
                if (downloadListener != null) {
                    // Errors and cancellations both reach the caller as onFail, so the caller
                    // cannot tell them apart.
                    downloadListener.onFail();
                }
            }
        });
        downloader.start(info.getUrl());
    }

    @Override
    public void install() {
        // Needs a completed download; downloadedFile is null until onDownloadComplete runs.
        verifySignatureAndInstall(context, downloadedFile.file);
    }

    private void verifySignatureAndInstall(final Context context, File file) {
        // Verification runs on an IO thread, and package parsing and the install intent both
        // happen there. Any exception thrown by the checks, such as NameNotFoundException, goes to
        // doOnError and is reported as a failed manual upgrade.
        Observable.just(file)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Consumer<File>() {
                    @Override
                    public void accept(File file) throws Exception {
                        checkSignature(file);
                    }

                    private void checkSignature(File file) throws Exception {
                        // A missing file ends the check silently, with no install and no failure
                        // report.
                        if (!file.exists()) {
                            return;
                        }

                        String pkgNameFile = getArchivePackageName(file, context);
                        String pkgNameApk = getInstalledPackageName(context);

                        // Both the package name and the full signing set must match the running
                        // app; otherwise the install is refused and UpdateManager gets a failure
                        // with the current info.
                        if (pkgNameFile != null && pkgNameFile.equals(pkgNameApk)
                                && signaturesMatch(file, context)) {
                            startInstall(file);
                        } else {
                            Logger.e("ZxUpdate", "sign not match: file: " + pkgNameFile + " apk: " + pkgNameApk);
                            UpdateManager.getInstance().onUpgradeFailed(upgradeInfo, true);
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        UpdateManager.getInstance().onUpgradeFailed(upgradeInfo, true);
                        Log.i("ZxUpdate", "accept: " + throwable.getMessage(), throwable);
                    }
                })
                .subscribe();
    }

    private void startInstall(File file) {
        try {
            Context context = this.context;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The authority must match a FileProvider registered as the package name plus
            // ".fileprovider"; otherwise getUriForFile throws, and the exception is caught below
            // and only logged.
            Uri uriForFile = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            // NEW_TASK is needed because the context is the Application, not an Activity; the read
            // grant lets the installer open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Throwable e) {
            Logger.d("ZxUpdate", "startInstall() called with: file = [" + file + "]", e);
        }
    }

    private String getInstalledPackageName(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        // Queries the running app's own package; a NameNotFoundException propagates to doOnError
        // in verifySignatureAndInstall.
        PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        String packageName;

        if (packageInfo == null) {
            packageName = null;
        } else {
            packageName = packageInfo.packageName;
        }
        return packageName;
    }

    private boolean signaturesMatch(File file, Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || installedInfo == null) {
            return false;
        }
        Signature[] archiveSigs = archiveInfo.signatures;
        Signature[] installedSigs = installedInfo.signatures;
        // Missing or empty certificate arrays count as a mismatch, so an unsigned or unparseable
        // APK is never installed.
        if (archiveSigs == null || installedSigs == null || archiveSigs.length == 0 || installedSigs.length == 0) {
            return false;
        }
        // The signatures are compared as sets, so order and duplicates are ignored: archive {A,B}
        // against installed {B,A} matches, while {A} against {A,B} does not.
        return new HashSet<Signature>(Arrays.asList(archiveSigs))
                .equals(new HashSet<Signature>(Arrays.asList(installedSigs)));
    }

    private String getArchivePackageName(File file, Context context) {
        PackageManager pm = context.getPackageManager();
        // Returns null when the file cannot be parsed as a package, which checkSignature treats as
        // a mismatch.
        PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        String packageName;

        if (packageInfo == null) {
            packageName = null;
        } else {
            packageName = packageInfo.packageName;
        }
        return packageName;
    }
}
