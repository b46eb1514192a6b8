/*
 * Fetches and unpacks a speech-engine archive into the app's external files folder under bdtts,
 * and tells registered callbacks about progress and the final result. download adds a callback
 * and, unless a run is already going, rereads the expected md5 and URL from remote config.
 * startDownload then either unzips an archive already stored under its md5 name, or clears the
 * folder and starts the Downloader with this object as its Listener. The downloading flag is
 * shared by every path: it is set before work starts and cleared on completion, error or cancel.
 * Success means every name in fileNames exists after unzip, and each finished result is also sent
 * to stats.
 */
package com.lanrera.zxbook.reader.tts;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanrera.android.downloader.Downloader;
import com.lanrera.android.downloader.Listener;
import com.lanrera.android.downloader.OkHttpEngine;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.FileUtil;
import com.lanrera.android.utils.IOUtil;
import com.lanrera.android.utils.Md5Util;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.config.TtsPluginDownload;
import com.lanrera.zxbook.base.stat.StatsUtils;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;

public class PluginDownloader implements Listener {
    private final String logTag = "SpeechHandler";
    /**
     * Guards against a second run: set to true before any download or unzip begins, and cleared in
     * the unzip task, onDownloadComplete, onDownloadError and onDownloadCancel.
     */
    private boolean downloading = false;
    /**
     * Expected archive hash; it is both the file name the archive is stored under and the value
     * the downloaded file's computed hash must equal.
     */
    private String md5;
    private String downloadUrl;
    /**
     * Callbacks told of progress and result; a HashSet, so adding the same callback twice keeps
     * one entry and it is notified once.
     */
    private Set<ProgressCallback> listeners;
    private Downloader downloader;
    /**
     * Fixed list of extracted file names that must all exist in the bdtts folder for areFilesReady
     * to return true.
     */
    private List<String> fileNames = new ArrayList<>();

    /**
     * onProgress receives the Downloader's progress value unchanged; onStateChanged fires when a
     * run ends by success or error, but not when it is cancelled.
     */
    public interface ProgressCallback {
        void onProgress(int progress);

        void onStateChanged(boolean isSuccess);
    }

    public PluginDownloader() {
        // md5 and URL are read here and again when a download starts, so a config fetched after
        // the player was made names the file to get.
        md5 = getRemoteMd5();
        downloadUrl = getRemoteDownloadUrl();

        fileNames.add("bd_etts_common_speech_f7_mand_eng_high_am-mgc_v3.6.0_20190117.dat");
        fileNames.add("bd_etts_common_speech_m15_mand_eng_high_am-mgc_v3.6.0_20190117.dat");
        fileNames.add("bd_etts_common_speech_yyjw_mand_eng_high_am-mgc_v3.6.0_20190117.dat");
        fileNames.add("bd_etts_common_speech_as_mand_eng_high_am-mgc_v3.6.0_20190117.dat");
        fileNames.add("bd_etts_common_text_txt_all_mand_eng_middle_big_v3.4.2_20190710.dat");
        listeners = new HashSet<>();
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void addListener(ProgressCallback callback) {
        listeners.add(callback);
    }

    public void removeListener(ProgressCallback callback) {
        listeners.remove(callback);
    }

    /**
     * Returns false at the first name with no file. getFilePath creates the bdtts folder as a side
     * effect, and its null for missing storage also counts as not ready.
     */
    public boolean areFilesReady() {
        for (String name : fileNames) {
            String filePath = getFilePath(name);
            if (filePath == null) {
                return false;
            }
        }
        return true;
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * The callback is registered even while a run is in progress, so a second caller just joins
     * it. md5 and URL are refreshed only when idle, so a running download keeps the hash it was
     * started with.
     */
    public void download(ProgressCallback callback) {
        addListener(callback);
        if (!downloading) {
            md5 = getRemoteMd5();
            downloadUrl = getRemoteDownloadUrl();
        }
        startDownload(md5, downloadUrl, this);
    }

    /**
     * Cancelling is keyed by the current downloadUrl. The resulting onDownloadCancel clears the
     * downloading flag but does not notify callbacks.
     */
    public void cancelDownload() {
        if (downloader != null) {
            downloader.cancel(downloadUrl);
        }
    }

    private String getRemoteMd5() {
        return Config.TTS_PLUGIN_DOWNLOAD_URL.getObjectValue(TtsPluginDownload.class).md5;
    }

    private String getRemoteDownloadUrl() {
        return Config.TTS_PLUGIN_DOWNLOAD_URL.getObjectValue(TtsPluginDownload.class).downloadUrl;
    }

    /**
     * Returns the absolute path only for a file that already exists; a missing file, missing
     * storage, a folder that cannot be made, or any exception all give null.
     */
    public String getFilePath(String fileName) {
        try {
            File externalFilesDir = AppUtils.getContext().getExternalFilesDir(null);
            if (externalFilesDir == null) {
                Log.e(logTag, "externalFilesDir == null");
                return null;
            }

            File file = new File(externalFilesDir, "bdtts");
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    return null;
                }
            }

            File tempFile = new File(file, fileName);
            if (tempFile.exists()) {
                return tempFile.getAbsolutePath();
            }
            return null;
        } catch (Exception e) {
            Logger.e(logTag, "getFile exception : " + e);
            return null;
        }
    }

    /**
     * Returns at once while a run is active. An archive is reused only when a file named by md5
     * exists and its computed hash equals md5; otherwise a fresh download starts.
     */
    private void startDownload(String md5, String downloadUrl, Listener listener) {
        if (downloading) {
            return;
        }

        File targetFile = getTargetFile(md5);
        if (targetFile == null || !isFileValid(md5, targetFile)) {
            // Download
            Logger.d(logTag, "start download tts zip file");
            Context ctx = AppUtils.getContext();
            File externalFilesDir = ctx.getExternalFilesDir(null);
            if (externalFilesDir != null) {
                // Runs before the download starts, so whatever clearFolder removes is already gone
                // even if the download later fails.
                FileUtil.clearFolder(new File(externalFilesDir, "bdtts"));
            }
            downloading = true;
            // The Downloader is built once, on the shared download OkHttpClient, and reused by
            // later runs; the listener is registered per URL.
            if (downloader == null) {
                OkHttpClient client = ApiServiceFactory.getInstance().getDownloadClient();
                OkHttpEngine engine = new OkHttpEngine(client);
                downloader = new Downloader.Builder(ctx)
                        .engine(engine)
                        .build();
            }

            downloader.addListener(downloadUrl, listener);
            downloader.start(downloadUrl);
        } else {
            Logger.d(logTag, "zip file has exit, unzip directly");
            // An existing archive is unzipped on an io thread, and the callbacks run on that
            // thread. Success is reported only when all listed files exist after unzip.
            downloading = true;
            Single.just(true).subscribeOn(Schedulers.io()).map(new Function<Boolean, Boolean>() {
                @Override
                public Boolean apply(Boolean aBoolean) throws Exception {
                    unzip(targetFile);
                    boolean ok = areFilesReady();
                    downloading = false;
                    reportResult(ok);
                    for (ProgressCallback callback : listeners) {
                        callback.onStateChanged(ok);
                    }
                    return ok;
                }
            }).subscribe();
        }
    }

    /**
     * The archive lives in bdtts under its md5 as file name, e.g. md5 "abc" maps to <external
     * files>/bdtts/abc. Returns null when storage is missing or the folder cannot be made.
     */
    private File getTargetFile(String md5) {
        File externalFilesDir = AppUtils.getContext().getExternalFilesDir(null);
        if (externalFilesDir == null) {
            Logger.e(logTag, "externalFilesDir == null");
            return null;
        }

        File file = new File(externalFilesDir, "bdtts");
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return null;
            }
        }

        return new File(file, md5);
    }

    /**
     * True only for an existing file whose computed hash equals md5 under TextUtils.equals, which
     * also counts two nulls as equal.
     */
    private boolean isFileValid(String md5, File targetFile) {
        boolean exists = targetFile.exists();
        if (exists) {
            String tempMd5 = Md5Util.md5(targetFile);
            if (TextUtils.equals(tempMd5, md5)) {
                Logger.d(logTag, "already exists: md5 = " + md5);
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public void onDownloadStart() {
    }

    @Override
    public void onDownloadProgress(int i) {
        for (ProgressCallback callback : listeners) {
            callback.onProgress(i);
        }
    }

    @Override
    public void onDownloadComplete(String s) {
        // The downloaded file is hashed again and compared with the md5 captured when the run
        // began; a mismatch is handled exactly like a download error.
        File file = new File(s);
        String md5 = Md5Util.md5(file);
        if (!TextUtils.equals(md5, this.md5)) {
            Logger.e("onDownloadComplete: md5 error, md5 = " + md5 + ", mMd5 = " + this.md5);
            onDownloadError();
        } else {
            File destFile = getTargetFile(this.md5);
            // The rename result is not checked; unzip then reads destFile, and the result below
            // is success only when all listed files exist afterwards.
            file.renameTo(destFile);
            Logger.d(logTag, "onDownloadComplete zip file");
            unzip(destFile);

            boolean ok = areFilesReady();
            downloading = false;
            reportResult(ok);
            for (ProgressCallback callback : listeners) {
                callback.onStateChanged(ok);
            }
        }
    }

    /**
     * Extracts each entry next to the archive in two phases. Every file entry is first written to
     * its path plus the suffix temp, and only after the whole archive is read are the temp files
     * renamed over the final names, deleting any older file first. An IOException anywhere,
     * including a rejected entry path, deletes both the temp and the final file for every entry
     * seen so far.
     */
    private void unzip(File zipFile) {
        // One 1 MiB buffer is reused for all entries.
        byte[] buffer = new byte[1024 * 1024];
        String parentPath = zipFile.getParent();

        ZipInputStream zipInputStream = null;
        FileOutputStream fileOutputStream = null;
        ZipEntry zipEntry;
        List<String> paths = new ArrayList<>();
        try {
            zipInputStream = new ZipInputStream(new FileInputStream(zipFile));
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String zipEntryPath = zipEntry.getName();
                checkEntryInside(parentPath, zipEntryPath);
                if (zipEntry.isDirectory()) {
                    // Directory entry names end with a separator, so the last character is dropped
                    // before making the folder, e.g. voices/ becomes voices.
                    zipEntryPath = zipEntryPath.substring(0, zipEntry.getName().length() - 1);
                    File tempFile = new File(parentPath + File.separator + zipEntryPath);
                    tempFile.mkdirs();
                } else {
                    String filePath = parentPath + File.separator + zipEntryPath;
                    paths.add(filePath);
                    File tempFile = new File(filePath + "temp");
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }

                    fileOutputStream = new FileOutputStream(tempFile);
                    int length;
                    // ZipInputStream.read returns -1 at the end of the current entry, which ends
                    // this loop.
                    while ((length = zipInputStream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, length);
                    }
                    fileOutputStream.close();
                    fileOutputStream = null;
                }
                zipInputStream.closeEntry();
            }
            zipInputStream.close();

            //先临时，覆盖成功后再删除原文件
            for (String path : paths) {
                File tempFile = new File(path + "temp");
                File subPathFile = new File(path);
                if (subPathFile.exists()) {
                    subPathFile.delete();
                }
                tempFile.renameTo(subPathFile);
            }
        } catch (IOException e) {
            Logger.e(logTag, "unZipFile exception : " + e);
            //删除临时文件
            for (String path : paths) {
                File tempFile = new File(path + "temp");
                File subPathFile = new File(path);
                if (tempFile.exists()) {
                    IOUtil.deleteSafely(tempFile);
                }
                if (subPathFile.exists()) {
                    IOUtil.deleteSafely(subPathFile);
                }
            }
        } finally {
            IOUtil.close(zipInputStream);
            IOUtil.close(fileOutputStream);
        }
    }

    /**
     * Resolves both paths canonically, which collapses .. segments and symbolic links. The entry
     * is accepted only if it equals the base folder or starts with the base plus a separator. E.g.
     * with base /x/bdtts, ../a resolves to /x/a and is rejected, and the separator check also
     * rejects a sibling such as /x/bdtts2.
     */
    private void checkEntryInside(String parentPath, String entryPath) throws IOException {
        String basePath = new File(parentPath).getCanonicalPath();
        String entryCanonical = new File(parentPath + File.separator + entryPath).getCanonicalPath();
        if (!entryCanonical.equals(basePath) && !entryCanonical.startsWith(basePath + File.separator)) {
            throw new IOException("zip entry outside target folder: " + entryPath);
        }
    }

    @Override
    public void onDownloadPause() {

    }

    @Override
    public void onDownloadError() {
        Logger.e(logTag, "onDownloadError ()");
        downloading = false;
        reportResult(false);
        for (ProgressCallback callback : listeners) {
            callback.onStateChanged(false);
        }
    }

    @Override
    public void onDownloadCancel() {
        downloading = false;
    }

    /**
     * Sends a download_tts_plugin event under reader, with success as the string 1 or 0.
     */
    private void reportResult(boolean success) {
        HashMap<String, String> map = new HashMap<>();
        map.put("success", success ? "1" : "0");
        StatsUtils.dispatchEvent("download_tts_plugin", "reader", map);
    }
}
