/*
 * Resolves a book id to a local EPUB file. It first fetches download info from the server, caching
 * it encrypted on success, and otherwise falls back to a cached copy that has not expired. It then
 * picks the full-book or preview URL and, if the file is not already on disk, downloads it through
 * EpubDownloadManager. prepare blocks the calling thread until the download ends. downloadAsync
 * runs the same path on an I/O thread with a forced download and shows a toast with the outcome on
 * the main thread.
 */
package com.lanrera.zxbook.reader.epub;

import android.text.TextUtils;

import com.lanrera.android.cipher.CipherUtil;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.network.NetworkManager;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.cache.CacheManager;
import com.lanrera.zxbook.base.cache.CacheType;
import com.lanrera.zxbook.cp.dangdang.DangDownloadException;
import com.lanrera.zxbook.reader.epub.download.EpubDownloadManager;
import com.lanrera.zxbook.reader.epub.download.EpubDownloadResult;
import com.lanrera.zxbook.reader.exception.BookPrepareException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * Epub 格式书籍处理类，负责从远端获取书籍信息，如果没有则从缓存中读取，如果还没有，继续走下载流程
 */
public class EpubStandardBookManager {
    private static final String TAG = "EpubStandardBookManager";

    /**
     * Created once when the singleton is built; used only for the download-info request.
     */
    private EpubStandardService service;

    private EpubStandardBookManager() {
        service = ApiServiceFactory.getInstance().create(EpubStandardService.class);
    }

    private static final EpubStandardBookManager INSTANCE = new EpubStandardBookManager();

    public static EpubStandardBookManager getInstance() {
        return INSTANCE;
    }

    /**
     * 先尝试从远端获取，成功的话缓存到文件，获取失败的话再从文件加载
     *
     * @param bookId Long型的id
     */
    private EpubStandardDownloadContent getDownloadContent(long bookId) {
        // Server data is preferred whenever it can be fetched, and each successful fetch is
        // written back to the cache; the cache serves only as a fallback.
        EpubStandardDownloadContent downloadContent = fetchRemoteContent(bookId);
        if (downloadContent != null) {
            return downloadContent;
        }

        downloadContent = loadCachedContent(bookId);
        //缓存命中但是过期的话，按照获取不到处理
        if (downloadContent != null && downloadContent.isExpired()) {
            downloadContent = null;
        }
        return downloadContent;
    }

    private EpubStandardDownloadContent fetchRemoteContent(long bookId) {
        EpubStandardDownloadContent downloadContent = null;
        // Without a connection the request is skipped and null is returned, which sends the caller
        // to the cache; a non-success result also yields null.
        if (NetworkManager.getInstance().isNetWorkConnected()) {
            // The call returns the parsed result directly, so the calling thread waits for the
            // response.
            HttpResultBean<EpubStandardDownloadContent> result = service.getDownloadInfo(String.valueOf(bookId));
            if (result != null && result.isSuccess()) {
                downloadContent = result.getValue();
            }
        }

        if (downloadContent != null) {
            Logger.d(TAG, "getDownloadContent: from server success bookId = " + bookId
                    + ", preview = " + downloadContent.isPreview());

            cacheContent(downloadContent, bookId);
        }
        return downloadContent;
    }

    public EpubStandardDownloadContent loadCachedContent(long bookId) {
        EpubStandardDownloadContent cachedContent = null;
        String cacheKey = buildCacheKey(bookId);
        // Entries are the encrypted JSON text written by cacheContent under the key bookId plus
        // "_epub", e.g. "123_epub", so reading reverses those steps: bytes to string, decrypt,
        // then parse.
        byte[] content = CacheManager.getInstance().getFromFile(CacheType.EpubBookContent, cacheKey);
        if (content != null) {
            Logger.d(TAG, "getDownloadContent: from cache, cacheKey = " + cacheKey);
            // Uses the platform default charset, matching getBytes() in cacheContent.
            String decryptContent = CipherUtil.decryptSafe(new String(content));
            cachedContent = JsonUtil.fromJson(decryptContent, EpubStandardDownloadContent.class);
            // An expired entry is still returned here; only getDownloadContent discards it, so
            // other callers must check isExpired themselves.
            if (cachedContent != null) {
                if (cachedContent.isExpired()) {
                    Logger.d(TAG, "getDownloadContent: expired, cacheKey = " + cacheKey);
                }
            }
        }
        return cachedContent;
    }

    public void cacheContent(EpubStandardDownloadContent content, long bookId) {
        String cacheKey = buildCacheKey(bookId);
        String content_text = CipherUtil.encryptSafe(JsonUtil.toJson(content));
        CacheManager.getInstance().putBytes(CacheType.EpubBookContent, cacheKey, content_text.getBytes());
    }

    private String buildCacheKey(long bookId) {
        return String.valueOf(bookId) + "_epub";
    }

    public EpubFile prepare(long bookId, boolean logicDownload) throws BookPrepareException {
        return prepareFile(bookId, false, logicDownload);
    }

    private EpubFile prepareFile(long bookId, boolean singleThread, boolean logicDownload) throws BookPrepareException {
        // getInstance() is this same singleton, so this reads the download info for this object.
        EpubStandardDownloadContent content = getInstance().getDownloadContent(bookId);
        if (content == null) {
            throw new BookPrepareException("Epub downloadContent empty!");
        }

        // A non-empty contentUrl selects the full book and otherwise the preview URL is used; the
        // same flag picks the storage directory.
        boolean fullBook = !TextUtils.isEmpty(content.contentUrl);
        String url = fullBook ? content.contentUrl : content.previewUrl;
        String file = EpubFiles.getBookFilePath(AppUtils.getContext(), String.valueOf(bookId), fullBook);
        // An existing file is reused as is; only a missing file triggers a download.
        if (!new File(file).exists()) {
            // Only the async path (singleThread true) refuses a second download of a running task,
            // failing with code 6; the blocking path joins the running download instead, because
            // startDownload then skips restarting and waits for that run.
            if (singleThread && EpubDownloadManager.getInstance().isDownloading(String.valueOf(bookId), url, file)) {
                throw new DangDownloadException(6, "文件正在下载");
            } else {
                Logger.d(TAG, "invoke download epub bookId = " + bookId + ", preview = " + !fullBook + ", force = " + logicDownload);
                // Blocks until the downloader reports completion, error or pause.
                EpubDownloadResult downloadResult = EpubDownloadManager.getInstance()
                        .startDownload(String.valueOf(bookId), url, file, logicDownload);
                Logger.d(TAG, "Epub file download end, bookId = " + bookId + ", success = " + downloadResult.isSuccess());
                if (!downloadResult.isSuccess()) {
                    // Code -2 comes both from the mobile size check and from a paused download,
                    // and surfaces as DangDownloadException code 1; every other failure becomes a
                    // BookPrepareException that carries the result text.
                    if (downloadResult.isMobileBlocked()) {
                        throw new DangDownloadException(1, "download block by mobile network..");
                    } else {
                        throw new BookPrepareException("Epub download file error:" + downloadResult);
                    }
                }
            }
        }

        Logger.d(TAG, "Epub file load success, bookId = " + bookId);
        // expireTime is the raw freeEndTime; zero or negative means no limit under isExpired.
        return new EpubFile(fullBook, file, content.freeEndTime);
    }

    private EpubFile downloadEpub(long bookId) throws Exception {
        return prepareFile(bookId, true, true);
    }

    public Disposable downloadAsync(long cpId, long bookId, String cpBookId) {
        // The blocking prepareFile runs on an I/O thread, and both outcomes are delivered on the
        // main thread, where the toasts are shown.
        return Observable.fromCallable(() -> downloadEpub(bookId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(epubFile -> onDownloadSuccess(epubFile), throwable -> onDownloadError(throwable));
    }

    private static void onDownloadSuccess(EpubFile file) throws Exception {
        ToastUtil.showShort(R.string.zx_download_complete);
    }

    private static void onDownloadError(Throwable throwable) throws Exception {
        // code 6: the file is already being downloaded
        if (throwable instanceof DangDownloadException && ((DangDownloadException) throwable).getCode() == 6) {
            Logger.d(TAG, "Epub file is downloading...");
        } else {
            ToastUtil.showShort(R.string.zx_download_error);
        }
    }

    /**
     * Result of prepare: the local file path, whether it is the full book rather than a preview,
     * and the free-end time copied from the download info.
     */
    public static class EpubFile {
        public final boolean hasContentUrl;
        public final String path;
        public long expireTime;

        public EpubFile(boolean hasContentUrl, String path, long expireTime) {
            this.hasContentUrl = hasContentUrl;
            this.path = path;
            this.expireTime = expireTime;
        }
    }
}
