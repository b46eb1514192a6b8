/*
 * Turns an ad's download link into an http or https URL, downloads the APK into the app's external
 * cache, and after an error-free finish fires the ad's download-end tracking URLs and starts the
 * intent built for the file. The finish callback reads back the AResponse attached to the task and
 * passes it through downloadEnd to installStart. installStart also fires install-start tracking
 * and saves an InstallApkInfo record named after the package into the cache directory.
 */
package com.callenia.base.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.callenia.base.common.InstallApkInfo;
import com.callenia.base.network.AResponse;
import com.callenia.base.network.TrackingRequest;
import com.callenia.download.DownloadImpl;
import com.callenia.download.DownloadListenerAdapter;
import com.callenia.download.DownloadTask;
import com.callenia.download.DownloadingListener;
import com.callenia.download.Extra;

import java.io.File;
import java.io.Serializable;

public class DownloadUtil {

    /**
     * 下载开始
     *
     * @param context 关联的上下文
     * @param response  广告信息
     */
    public static void downlstart(Context context,Context content,String url,AResponse response) {
        // Custom schemes are rewritten first, so the existence check, the file name and the
        // download all use the same URL.
        String httpurl = downChangetoHttpUrl(url);
        final Context downContext = context;
        File file = new File(context.getExternalCacheDir() + "/download/public/");
        if (!file.exists()) {
            file.mkdirs();
        }
        // The file name is the md5 of the final URL, so one link always maps to one .apk; with
        // setUniquePath(false) a repeat download keeps that path rather than a renamed copy.
        String filename = com.callenia.download.Runtime.getInstance().md5(httpurl);
        // If DownloadImpl already reports this URL, the else branch resumes it instead of
        // enqueuing a second task.
        if (!DownloadImpl.getInstance().exist(httpurl)) {
            Toast.makeText(context, "下载开始", Toast.LENGTH_SHORT).show();
            String title = response.getDownloadTitle();
            // A null or empty ad title falls back to the app label, which is itself empty when
            // that lookup fails.
            if (TextUtils.isEmpty(title)) {
                title = getAppName(context);
            }
            // The response is attached with setExtData so the completion callback can recover it
            // from the task; a Long.MAX_VALUE download timeout leaves no overall limit.
            DownloadImpl.getInstance().with(context)
                    .setTitle(title)
                    .target(new File(file, filename + ".apk"), context.getPackageName() + ".fileProvider")
                    .setUniquePath(false) // 如果.apk文件存在，是否自动重命名
                    .setForceDownload(true) // 立即下载 ，强制一切限制下载
                    .setRetry(4) // 失败重试次数4
                    .setBlockMaxTime(60000L) // 写文件最大阻塞时长
                    .setConnectTimeOut(10000L) // 连接超时
                    .setDownloadTimeOut(Long.MAX_VALUE) // 下载超时，毫秒
                    .setOpenBreakPointDownload(true) // 是否开启断点续传模式
                    .setParallelDownload(true) // 是否开启并发下载
                    .setExtData(response)   //附加传递数据
                    .quickProgress()
                    .url(httpurl)
                    .enqueue(new DownloadListenerAdapter() {
                        @Override
                        public void onStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, Extra extra) {
                            super.onStart(url, userAgent, contentDisposition, mimetype, contentLength, extra);

                        }


                        @Override
                        @DownloadingListener.MainThread
                        public void onProgress(String url, long downloaded, long length, long usedTime) {
                            super.onProgress(url, downloaded, length, usedTime);
                        }



                            @Override
                            public boolean onResult(Throwable throwable, Uri path, String url, Extra extra1) {
                                // Only a download with no throwable leads to tracking and install;
                                // failures go straight to the adapter's default result.
                                if (null == throwable) {
                                    try {
                                        if(extra1 instanceof DownloadTask){
                                            DownloadTask task = (DownloadTask) extra1;
                                            Serializable serializable = task.getExtData();
                                            if(serializable!=null){
                                                AResponse adResponse = (AResponse) serializable;
                                                // downContext reaches installStart only for its
                                                // cache directory; tracking and the install intent
                                                // use the task's own context.
                                                downloadEnd(downContext,adResponse,task);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A failed cast or an error in tracking or install is
                                        // printed and swallowed, so the adapter's result is still
                                        // returned.
                                        e.printStackTrace();
                                    }
                                }
                                return super.onResult(throwable, path, url, extra1);
                            }





                    });
        } else {
            DownloadImpl.getInstance().resume(httpurl);
            Toast.makeText(context, "下载中", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取应用程序的名称
     */
    public static String getAppName(Context context) {
        // Stays empty when the package or label resource lookup throws.
        String name = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            name = context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }
    public static boolean hasDownloadCache() {

        return false;
    }

    /**
     * 转变为带http的地址
     *
     * @param downloadUrl 传入的下载  地址
     * @return 返回http地址
     */
    public static String downChangetoHttpUrl(String downloadUrl) {
        Uri uri = Uri.parse(downloadUrl);
        String scheme = uri.getScheme();
        boolean isdownload = "download".equalsIgnoreCase(scheme);
        boolean isdownloads = "downloads".equalsIgnoreCase(scheme);
        if (isdownload || isdownloads) {
            String schemet = isdownload ? "http" : "https";
            // Cutting off only the scheme's length keeps the :// and the rest of the address as
            // they were.
            String serstring = schemet + uri.toString().substring(scheme.length());
            Uri hhtpuri = Uri.parse(serstring);
            return hhtpuri.toString();
        }
        return uri.toString();
    }



    /**
     * 下载完毕
     */
    public static void downloadEnd(Context context,AResponse adResponse, DownloadTask downloadTask) {
        // Download-end tracking is sent before installStart, so it goes out even when the install
        // step returns early.
        String[] downEndUrls = adResponse.getDownEndUrls();
        TrackingRequest.makeTrackingHttpRequest(downEndUrls, downloadTask.getContext());
        installStart(downloadTask.getContext(), adResponse, downloadTask);
    }


    /**
     * 安装开始
     */
    public static void installStart(Context conext, AResponse adResponse, DownloadTask downloadTask) {
        Intent intent = com.callenia.download.Runtime.getInstance().getCommonFileIntentCompat(downloadTask.getContext(), downloadTask);
        // With no intent, nothing is started, tracked or saved.
        if (intent == null) {
            return;
        }
        if (!(downloadTask.getContext() instanceof Activity)) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
            // non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            InstallApkInfo apkinfo = new InstallApkInfo();
            // Utils.getApplicationInfo fills apkinfo from the downloaded file; only when it
            // returns true is the intent started, install-start tracking sent and the record
            // saved.
            boolean switchFlagStatuInfo = Utils.getApplicationInfo(downloadTask.getContext(), downloadTask.getFile().getAbsolutePath(), apkinfo);
            if (switchFlagStatuInfo) {
                downloadTask.getContext().startActivity(intent);
                TrackingRequest.makeTrackingHttpRequest(adResponse.getInstallStartTrackingUrls(), downloadTask.getContext());
                apkinfo.startInstallTime = System.currentTimeMillis();
                //记录安装结束上报地址
                apkinfo.installEndTrackingUrls = adResponse.getInstallEndTrackingUrls();
                apkinfo.installEffectiveTime = adResponse.getInstallEffectiveTime();
                // Saved as <cache dir>/<package>.install, holding the start time, install-end URLs
                // and effective time beyond this call.
                Utils.saveSerializableData(apkinfo, new File(conext.getCacheDir(), apkinfo.pkg + ".install"));
            }
        } catch (Exception exception) {

        }
    }


}
