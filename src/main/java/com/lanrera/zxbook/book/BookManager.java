/*
 * Caches book catalogs, book details and chapter text, choosing per call between the book service
 * and the local cache, and drives batch chapter downloads. Catalog and detail reads go either
 * service-first with a cache fallback or cache-first with a service fallback, and each successful
 * service fetch rewrites the cache. Chapter text is stored under a per-user key and a shared
 * per-chapter key, and permission records in the app database decide whether shared text may be
 * served; uid -1 marks chapters open to every user. Downloads request chapter URLs in batches of
 * at most 500, fetch each chapter on a pooled scheduler, encrypt it into the cache and report each
 * outcome to DownloadTaskManager. Expired timed content is tracked in two in-memory id sets so the
 * reader is told once, and a background pass drops expired chapters with their records.
 */
package com.lanrera.zxbook.book;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanrera.android.cipher.CipherUtil;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.ThreadUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.network.NetworkManager;
import com.lanrera.zxbook.base.cache.CacheManager;
import com.lanrera.zxbook.base.cache.CacheType;
import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.book.content.Content;
import com.lanrera.zxbook.book.content.ContentUrl;
import com.lanrera.zxbook.book.detail.BookDetailChargeBean;
import com.lanrera.zxbook.book.download.DownloadTaskManager;
import com.lanrera.zxbook.common.db.AppDatabase;
import com.lanrera.zxbook.reader.epub.EpubStandardBookManager;
import com.lanrera.zxbook.reader.model.BookType;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.EmptySubscriber;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 书籍管理
 * <p>
 * 1. Content内容缓存
 * 2. Catalog目录缓存
 * 3. BookDetail缓存
 * 4. 内容过期时间
 */
public class BookManager {
    /**
     * Holds the prefix of the per-book SharedPreferences flag; the full key is the prefix followed
     * by the book id, so book 42 gives "5.3.011_42", and a new prefix makes every book's flag read
     * as unset again.
     */
    private interface SpKey {
        //缓存版本号更新即清除缓存
        String BOOK_CATALOG_CACHE = "5.3.011_";
    }

    /**
     * Created eagerly when the class loads, so the constructor's API service and preferences
     * lookups happen on first use of BookManager.
     */
    private static final BookManager INSTANCE = new BookManager();
    /**
     * Books whose cached timed content was found expired; ids are only ever added, never removed,
     * for the life of the process.
     */
    private volatile Set<Long> needShowExpiredIds = new HashSet<>();
    /**
     * Books whose expiry notice has already been shown; together with needShowExpiredIds this
     * makes needShowExpired true at most once per book per process.
     */
    private volatile Set<Long> showedExpiredIds = new HashSet<>();
    /**
     * Runs background book-detail refreshes; each of the three schedulers has its own five-thread
     * pool, so content downloads cannot take the threads that URL batches or detail refreshes
     * need.
     */
    private Scheduler detailScheduler = Schedulers.from(Executors.newScheduledThreadPool(5,
            ThreadUtil.threadFactory("BookManager", false)));
    /**
     * Runs the parallel batches of requestContentUrls when more than 500 chapter ids are asked
     * for.
     */
    private Scheduler contentUrlScheduler = Schedulers.from(Executors.newScheduledThreadPool(5,
            ThreadUtil.threadFactory("BookManager", false)));
    /**
     * Runs individual chapter downloads started by downloadContents.
     */
    private Scheduler contentScheduler = Schedulers.from(Executors.newScheduledThreadPool(5,
            ThreadUtil.threadFactory("BookManager", false)));
    /**
     * Listeners told after deleteBook finishes; being a set, a listener added twice is stored
     * once.
     */
    private Set<BookDeletedListener> bookDeletedListeners = new HashSet<>();
    private BookApiService bookApiService;
    private SharedPreferences sharedPreferences;

    public static BookManager getInstance() {
        return INSTANCE;
    }

    /**
     * Private so that INSTANCE is the only instance; the preferences file holds only the per-book
     * catalog purge flags.
     */
    private BookManager() {
        bookApiService = ApiServiceFactory.getInstance().create(BookApiService.class);
        sharedPreferences = AppUtils.getContext().getSharedPreferences("BookManager", Context.MODE_PRIVATE);
    }

    /**
     * Service first: a successful fetch also rewrites the catalog cache, and the cached copy is
     * read only when the service returns nothing usable or fails.
     */
    public CatalogBean getCatalog(long bookId) {
        CatalogBean catalog = fetchCatalogFromService(bookId, null);
        if (catalog == null) {
            catalog = getCatalogFromCache(bookId);
        }
        return catalog;
    }

    /**
     * When cloudFirst is true this takes the cache-first path, and when false the service-first
     * path.
     */
    public CatalogBean getCatalogByPolicy(long bookId, boolean cloudFirst) {
        if (cloudFirst) {
            return getCatalogCacheFirst(bookId);
        } else {
            return getCatalog(bookId);
        }
    }

    /**
     * Accepts the cached catalog only if it has at least one chapter; otherwise the service result
     * replaces it, so a service failure returns null even when an empty cached catalog existed.
     */
    public CatalogBean getCatalogCacheFirst(long bookId) {
        CatalogBean catalog = getCatalogFromCache(bookId);
        List<CatalogBean.ChapterBean> chaptersIgnoreVolume = catalog == null ? null :
                catalog.getChaptersIgnoreVolume();
        if (chaptersIgnoreVolume == null || chaptersIgnoreVolume.isEmpty()) {
            catalog = fetchCatalogFromService(bookId, null);
        }
        return catalog;
    }

    /**
     * On the first call for a book under the current prefix the old cache file is deleted, the
     * flag is set, and null is returned even if a file was present, so callers fall back to the
     * service.
     */
    public CatalogBean getCatalogFromCache(long bookId) {
        //清除之前版本的缓存数据，缓存数据中没有卷名
        String spKey = SpKey.BOOK_CATALOG_CACHE + bookId;
        boolean removed = sharedPreferences.getBoolean(spKey, false);
        if (!removed) {
            CacheManager.getInstance().removeFile(CacheType.BookCatalog, String.valueOf(bookId));
            sharedPreferences.edit().putBoolean(spKey, true).apply();
            return null;
        }
        byte[] bytes = CacheManager.getInstance().getFromFile(CacheType.BookCatalog,
                String.valueOf(bookId));
        CatalogBean catalog = null;
        if (bytes != null) {
            String catalogString = new String(bytes);
            // fromCache lets callers tell a cached catalog from one fresh from the service, which
            // sets it to false.
            catalog = JsonUtil.fromJson(catalogString, CatalogBean.class);
            if (catalog != null) {
                catalog.fromCache = true;
            }
        } else {
            Logger.e("no cache for bookId: " + bookId);
        }
        return catalog;
    }

    /**
     * Runs the same one-time purge before writing; without setting the flag here, the next
     * getCatalogFromCache would delete the file just saved.
     */
    public void saveCatalogCache(long bookId, String catalogString) {
        String spKey = SpKey.BOOK_CATALOG_CACHE + bookId;
        boolean removed = sharedPreferences.getBoolean(spKey, false);
        if (!removed) {
            CacheManager.getInstance().removeFile(CacheType.BookCatalog, String.valueOf(bookId));
            sharedPreferences.edit().putBoolean(spKey, true).apply();
        }
        CacheManager.getInstance().putStringToFile(CacheType.BookCatalog, String.valueOf(bookId),
                catalogString);
    }


    /**
     * Every caller shown passes null for cacheCatalog, which takes the full-catalog request; with
     * a cached catalog whose latest chapter id is positive, that id is sent and the cached catalog
     * is handed to insert on the response.
     */
    private CatalogBean fetchCatalogFromService(long bookId, CatalogBean cacheCatalog) {
        try {
            CatalogBean catalog;
            CatalogBean.ChapterBean latestChapter = (cacheCatalog == null) ? null : cacheCatalog.getLatestChapter();
            long chapterId = (latestChapter != null) ? latestChapter.id : 0;
            if (chapterId > 0) {
                catalog = bookApiService.getBookCatalog(bookId, chapterId).getValue();
                if (catalog != null) {
                    catalog.insert(cacheCatalog);
                }
            } else {
                catalog = bookApiService.getBookCatalog(bookId).getValue();
            }
            if (catalog == null) {
                Logger.e("catalog from service is null");
                return null;
            }
            // A catalog without chapters counts as a failure, so it is neither cached nor returned
            // and callers fall back to the cache.
            if (catalog.getChaptersIgnoreVolume() == null || catalog.getChaptersIgnoreVolume().isEmpty()) {
                Logger.e("BookManager", "chapters from service is empty");
                return null;
            }
            // If serialization gives an empty string the catalog is returned uncached, and its
            // fromCache flag is left as deserialized.
            String chaptersString = JsonUtil.toJson(catalog);
            if (TextUtils.isEmpty(chaptersString)) {
                Logger.w("catalog json is empty");
                return catalog;
            }
            CacheManager.getInstance().putBytes(CacheType.BookCatalog, String.valueOf(bookId), chaptersString.getBytes());
            catalog.fromCache = false;
            return catalog;
        } catch (Exception e) {
            Logger.e("getCatalogFromService: ", e);
        }
        return null;
    }

    /**
     * Service first, cache as fallback; mirrors getCatalog for the charge-detail bean.
     */
    public BookDetailChargeBean getBookDetailServiceFirst(long bookId) {
        BookDetailChargeBean bookDetailBean = fetchBookDetailFromService(bookId);
        if (bookDetailBean == null) {
            bookDetailBean = getBookDetailFromCache(bookId);
        }
        return bookDetailBean;
    }

    public BookDetailChargeBean getBookDetailByPolicy(long bookId, boolean cloudFirst) {
        if (cloudFirst) {
            return getBookDetailCacheFirst(bookId);
        } else {
            return getBookDetailServiceFirst(bookId);
        }
    }

    /**
     * Falls back to the service only when no cached detail exists or it fails to parse.
     */
    public BookDetailChargeBean getBookDetailCacheFirst(long bookId) {
        BookDetailChargeBean obj = getBookDetailFromCache(bookId);
        if (obj == null) {
            obj = fetchBookDetailFromService(bookId);
        }
        return obj;
    }

    /**
     * On success the JSON form is written to the BookDetail cache keyed by book id, so a later
     * getBookDetailFromCache can serve it; null and exceptions both give null.
     */
    private BookDetailChargeBean fetchBookDetailFromService(long bookId) {
        try {
            BookDetailChargeBean obj = bookApiService.getBookDetailCharge(bookId).getValue();
            if (obj == null) {
                Logger.e("bookDetail from service is null");
                return null;
            }
            String jsonString = JsonUtil.toJson(obj);
            if (TextUtils.isEmpty(jsonString)) {
                Logger.w("bookDetail json is empty");
                return obj;
            }
            CacheManager.getInstance().putString(CacheType.BookDetail, String.valueOf(bookId), jsonString);
            obj.fromCache = false;
            return obj;
        } catch (Exception e) {
            Logger.e("get bookDetail from Service exception : " + e);
            return null;
        }
    }

    /**
     * Returns null when nothing is cached or the bytes do not parse; a parsed detail is flagged
     * fromCache.
     */
    public BookDetailChargeBean getBookDetailFromCache(long bookId) {
        byte[] bytes = CacheManager.getInstance().getBytes(CacheType.BookDetail,
                String.valueOf(bookId));
        BookDetailChargeBean bookDetail = null;
        if (bytes != null) {
            String cacheString = new String(bytes);
            bookDetail = JsonUtil.fromJson(cacheString, BookDetailChargeBean.class);
            if (bookDetail != null) {
                bookDetail.fromCache = true;
            }
        } else {
            Logger.e("no book detail cache for bookId: " + bookId);
        }
        return bookDetail;
    }

    /**
     * Per-user key for chapter text, e.g. uid 7, book 42, chapter 3 gives "7_42_3"; uid -1 gives
     * "-1_42_3".
     */
    public String contentCacheKey(long uid, long bookId, long chapterId) {
        return String.valueOf(uid) + "_" + String.valueOf(bookId) + "_" + String.valueOf(chapterId);
    }

    /**
     * Shared key used by downloads and saveChapterContent, e.g. book 42, chapter 3 gives "42_3".
     */
    public String chapterCacheKey(long bookId, long chapterId) {
        return String.valueOf(bookId) + "_" + String.valueOf(chapterId);
    }

    /**
     * The catalog must not be null; it is flattened to chapter ids in catalog order before
     * filtering.
     */
    public List<Long> getAvailableChapterIds(long uid, long bookId, CatalogBean catalog, boolean validChapter) {
        List<CatalogBean.ChapterBean> chaptersIgnoreVolume = catalog.getChaptersIgnoreVolume();
        if (chaptersIgnoreVolume == null || chaptersIgnoreVolume.isEmpty()) {
            return new ArrayList<>();
        }
        List<Long> chapterIds = new ArrayList<>();
        for (CatalogBean.ChapterBean chapter : chaptersIgnoreVolume) {
            chapterIds.add(chapter.id);
        }
        return filterDownloadedChapterIds(uid, bookId, chapterIds, validChapter);
    }

    /**
     * Keeps ids of chapters that are cached and that this device may serve. Example: ids [1,2,3],
     * 1 and 2 cached, only 1 has a permission record: the result is [1] when validChapter is true,
     * and [1,2] when it is false and the service confirms chapter 2.
     */
    public List<Long> filterDownloadedChapterIds(long uid, long bookId, List<Long> chapterIds,
                                                 boolean validChapter) {
        List<Long> availableIds = new ArrayList<>();
        List<Long> cachedIds = new ArrayList<>();
        for (Long chapterId : chapterIds) {
            String contentKey = contentCacheKey(uid, bookId, chapterId);
            // A hit under the per-user key also writes a permission record for that user, so such
            // chapters always pass the record check below.
            if (CacheManager.getInstance().isFileCached(CacheType.BookContent, contentKey)) {
                cachedIds.add(chapterId);
                insertChapterRecord(uid, bookId, chapterId);
            } else {
                String chapterKey = chapterCacheKey(bookId, chapterId);
                if (CacheManager.getInstance().isFileCached(CacheType.BookContent, chapterKey)) {
                    cachedIds.add(chapterId);
                }
            }
        }
        // Includes records for this uid and for uid -1, so free chapters count for every user.
        List<Long> dbChapterIds = getDownloadedChapterIds(uid, bookId);
        List<Long> checkIds = new ArrayList<>();
        for (Long chapterId : cachedIds) {
            if (dbChapterIds.contains(chapterId)) {
                availableIds.add(chapterId);
            } else {
                checkIds.add(chapterId);
            }
        }
        // With validChapter false, cached chapters lacking a record are checked with the service;
        // requestContentUrls writes records for valid URLs, so reading the database again reveals
        // which ones passed.
        if (!checkIds.isEmpty() && !validChapter) {
            try {
                List<ContentUrl> contentUrls = requestContentUrls(uid, bookId, checkIds);
                if (!contentUrls.isEmpty()) {
                    // This second lookup covers only the given uid, not uid -1, matching the uid
                    // the URL request recorded under.
                    dbChapterIds = AppDatabase.getInstance().getBookDao()
                            .findChapterIds(uid, bookId);
                    for (Long chapterId : checkIds) {
                        if (dbChapterIds.contains(chapterId)) {
                            availableIds.add(chapterId);
                        }
                    }
                }
            } catch (BookContentException e) {
                Logger.e("BookManager", "getContentUrl error: ", e);
            }
        }
        return availableIds;
    }

    /**
     * Does nothing if the book is already marked.
     */
    private void markNeedShowExpired(long bookId){
        if(needShowExpiredIds.contains(bookId)){
            return;
        }
        needShowExpiredIds.add(bookId);
        Logger.d("BookManager", "setNeedShowExpired: bookId = " + bookId);
    }

    /**
     * True once a book has been marked expired and until markExpiredShown is called for it.
     */
    public boolean needShowExpired(long bookId){
        return needShowExpiredIds.contains(bookId) && !showedExpiredIds.contains(bookId);
    }

    /**
     * Recording the book as shown stops further notices, and expired chapters are purged in the
     * background.
     */
    public void markExpiredShown(long bookId){
        showedExpiredIds.add(bookId);
        cleanExpiredCache(bookId);
        Logger.d("BookManager", "setHasShowedExpired: bookId = " + bookId);
    }

    /**
     * Resolves a chapter's text in this order: per-user cache, shared cache with permission check,
     * service URL check, then download. Returns null when the service gives no URL or the download
     * fails; a BookContentException from the URL request reaches the caller. isOffline only
     * affects whether expired shared content is discarded.
     */
    public Content getBookContent(long uid, long bookId, long chapterId, boolean isOffline)
            throws BookContentException {
        boolean needShowExpired = false;
        ContentUrl contentUrlObj = null;
        String contentKey = contentCacheKey(uid, bookId, chapterId);
        byte[] bytes = CacheManager.getInstance().getFromFile(CacheType.BookContent, contentKey);
        if (bytes != null) {
            String contentJson = new String(bytes);
            Logger.d("BookManager", "getBookContent: from cache, cacheKey = " + contentKey);
            Content content = JsonUtil.fromJson((CipherUtil.decryptSafe(contentJson)), Content.class);
            // Per-user text is returned without any permission check; preview text here is ignored
            // so full text can be sought.
            if (content != null && !content.isPreview()) {
                //如果本地存在非预览内容，直接返回本地内容
                return content;
            }
        } else {
            Logger.d("BookManager", "getBookContent: no cache, cacheKey = " + contentKey);
        }
        String chapterKey = chapterCacheKey(bookId, chapterId);
        bytes = CacheManager.getInstance().getFromFile(CacheType.BookContent, chapterKey);
        if (bytes != null) {
            Logger.d("BookManager", "getBookContent: from cache, cacheKey = " + chapterKey);
            String contentJson = new String(bytes);
            Content content = JsonUtil.fromJson(CipherUtil.decryptSafe(contentJson), Content.class);
            // Expired shared text is dropped only in offline mode, and the book is flagged so the
            // reader can show the expiry notice.
            if (content != null && content.isExpired() && isOffline) {
                Logger.d("BookManager", "getBookContent: expired, uid = " + uid
                        + ", cacheKey = " + chapterKey);
                content = null;
                needShowExpired = true;
            }
            if (content != null) {
                // A local record for this user or uid -1 is enough to serve shared text without
                // contacting the service.
                if (hasChapterPermission(uid, bookId, chapterId)) {
                    return content;
                }
                Logger.d("BookManager", "getBookContent: no permission, uid = " + uid + ", cacheKey = "
                        + chapterKey);
                // Without a record the service decides; the fetched URL object is kept so the
                // download step below reuses it instead of asking again.
                contentUrlObj = getContentUrl(uid, bookId, chapterId);
                if (contentUrlObj == null) {
                    return null;
                }
                // A cache-flagged URL means the cached text may be kept indefinitely, so it is
                // served and recorded.
                if (contentUrlObj.cache && !TextUtils.isEmpty(contentUrlObj.contentUrl)) {
                    insertChapterRecord(uid, bookId, chapterId);
                    return content;
                }
                // For timed content still valid, the cached copy gets the new end time and is
                // rewritten, extending how long it stays readable.
                if (!contentUrlObj.cache && !contentUrlObj.isExpired() && !TextUtils
                        .isEmpty(contentUrlObj.contentUrl)) {
                    content.setEndTime(contentUrlObj.endTime);
                    String contentJson1 = CipherUtil.encryptSafe(JsonUtil.toJson(content));
                    CacheManager.getInstance().putBytes(CacheType.BookContent, chapterKey, contentJson1.getBytes());
                    //缓存完成就插入数据库
                    insertChapterRecord(uid, bookId, chapterId);
                    return content;
                }
            }
        } else {
            Logger.d("BookManager", "getBookContent: no cache, cacheKey = " + chapterKey);
        }
        // Only reached when no cached text was usable or the service rejected both cases above.
        if (contentUrlObj == null) {
            contentUrlObj = getContentUrl(uid, bookId, chapterId);
        }
        if (contentUrlObj == null) {
            markExpiredIfNeeded(bookId, needShowExpired);
            return null;
        }
        boolean previewUrl = contentUrlObj.isPreview();
        // Preview chapters are downloaded from previewUrlBak, full chapters from contentUrl.
        String contentUrl = previewUrl ? contentUrlObj.previewUrlBak : contentUrlObj.contentUrl;

        try {
            String downloadedContent = downloadContentText(contentUrl);
            Content content = new Content();
            content.setContent(downloadedContent);
            content.setPreview(previewUrl);
            // Only full text is cached: cache-flagged text always, timed text only while
            // unexpired; preview text is returned without caching.
            if (!previewUrl && contentUrlObj.cache) {
                String contentJson = CipherUtil.encryptSafe(JsonUtil.toJson(content));
                CacheManager.getInstance().putBytes(CacheType.BookContent, chapterKey, contentJson.getBytes());
                //已重新缓存正式内容，不再提示过期
                needShowExpired = false;
            } else if (!previewUrl && !contentUrlObj.cache && !contentUrlObj.isExpired()) {
                content.setEndTime(contentUrlObj.endTime);
                String contentJson = CipherUtil.encryptSafe(JsonUtil.toJson(content));
                CacheManager.getInstance().putBytes(CacheType.BookContent, chapterKey, contentJson.getBytes());
                needShowExpired = false;
            }
            return content;
        } catch (Exception e) {
            Logger.e("BookManager", "getBookContent error: uid = " + uid + ", bookId = " + bookId
                    + ", chapterId = " + chapterId, e);
            return null;
        } finally {
            // Runs on every exit of the download step, so an expired flag still set after a failed
            // download still marks the book.
            markExpiredIfNeeded(bookId, needShowExpired);
        }
    }

    /**
     * Marks the book for the expiry notice and starts the background purge of its expired
     * chapters.
     */
    private void markExpiredIfNeeded(long bookId, boolean needShowExpired) {
        if (needShowExpired) {
            markNeedShowExpired(bookId);
            cleanExpiredCache(bookId);
        }
    }

    /**
     * The result may contain an id twice when both a user record and a uid -1 record exist;
     * callers only test membership.
     */
    private List<Long> getDownloadedChapterIds(long uid, long bookId) {
        PermissionRecordDao dao = AppDatabase.getInstance().getBookDao();
        List<Long> chapterIds = dao.findChapterIds(uid, bookId);
        List<Long> availableIds = new ArrayList<>(chapterIds);
        // For uid -1 the first lookup already covers free chapters, so it is not repeated.
        if (uid != -1L) {
            //check free chapters
            chapterIds = dao.findChapterIds(-1L, bookId);
            availableIds.addAll(chapterIds);
        }
        return availableIds;
    }

    /**
     * Same user-then-free fallback as getDownloadedChapterIds, for one chapter.
     */
    private boolean hasChapterPermission(long uid, long bookId, long chapterId) {
        PermissionRecordDao dao = AppDatabase.getInstance().getBookDao();
        PermissionRecord record = dao.findRecord(uid, bookId, chapterId);
        if (record != null) {
            return true;
        }
        //check free chapters
        if (uid != -1L) {
            record = dao.findRecord(-1L, bookId, chapterId);
            if (record != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records a chapter when its URL is non-empty and it is either cache-flagged or not yet
     * expired; an expired timed URL leaves no record.
     */
    private void recordChapterCacheIfValid(long uid, long bookId, ContentUrl contentUrl) {
        if (contentUrl.cache || !contentUrl.isExpired()) {
            if (!TextUtils.isEmpty(contentUrl.contentUrl)) {
                insertChapterRecord(uid, bookId, contentUrl.chapterId);
            }
        }
    }

    /**
     * A record is the local proof that this uid may read the chapter's shared cached text.
     */
    private void insertChapterRecord(long uid, long bookId, long chapterId) {
        PermissionRecord permissionRecord = new PermissionRecord();
        permissionRecord.uid = uid;
        permissionRecord.bookId = bookId;
        permissionRecord.chapterId = chapterId;
        AppDatabase.getInstance().getBookDao().insert(permissionRecord);
    }

    /**
     * 添加书籍到书架（免费全部离线章节）
     */
    public void addBookToShelf(long uid, BookShelfRecord record) {
        // Both steps start independently, so the download can begin before the shelf record is
        // written.
        addToShelfInBackground(uid, record);
        downloadBook(uid, record.bookId, record.bookName);
    }

    /**
     * 下载书籍（免费全部离线章节）
     */
    public void downloadBook(long uid, long bookId,String bookName) {
        // Fails fast with a toast when offline, before any catalog or URL request.
        if (!isNetworkConnected()) {
            ToastUtil.showShort("下载失败，请检查网络后重试");
            return;
        }
        ToastUtil.showShort("");
        EmptySubscriber observer = new EmptySubscriber() {
            @Override
            public void onSuccess(Object o) {
                handleResult((List<ContentUrl>) o);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof BookContentException && !TextUtils.isEmpty(e.getMessage())) {
                    ToastUtil.showShort(e.getMessage());
                } else {
                    ToastUtil.showShort("");
                }
            }

            public void handleResult(List<ContentUrl> contentUrls) {
                super.onSuccess(contentUrls);
            }
        };
        // The book type comes from the cached detail only; EPUB books go to their own download
        // manager, others download chapter by chapter.
        if (BookType.getBookType(getBookDetailFromCache(bookId)) == BookType.EPUB) {
            EpubStandardBookManager.getInstance().downloadAsync(uid, bookId, bookName);
        } else {
            // downloadAllChapters runs on the io scheduler, and the observer's callbacks run on
            // the main thread.
            Single.just(true)
                    .map((b) -> downloadBookUrls(uid, bookId,bookName))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        }
    }

    /**
     * Wraps downloadAllChapters so it can be used inside the map lambda.
     */
    private List downloadBookUrls(long uid, long bookId,String bookName) throws Exception {
        return downloadAllChapters(uid, bookId,bookName);
    }

    /**
     * 将书籍添加到书架
     */
    private void addToShelfInBackground(long uid, BookShelfRecord record) {
        EmptySubscriber observer = new EmptySubscriber() {
            @Override
            public void onSuccess(Object o) {
                handleResult((Boolean) o);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            public void handleResult(Boolean isSuccess) {
                super.onSuccess(isSuccess);
                if (isSuccess) {
                    ToastUtil.showShort("加入书架成功");
                }
            }
        };
        Single.just(true)
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        // An existing record makes the result false, so the toast is skipped and
                        // no duplicate is inserted.
                        if (BookShelfManager.getInstance().existsRecord(record.bookId, "", uid)) {
                            return false;
                        }
                        BookShelfManager.getInstance().insertRecord(record, uid);
                        return true;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 将书籍添加到书架
     */
    public void addBookToShelfByInfo(long bookId,String bookName,String bookCoverUri) {

        long uid =UserManager.getInstance().getUserId();
        List<CatalogBean.ChapterBean> chaptersIgnoreVolume = getChapterList(bookId);
        if (chaptersIgnoreVolume == null) {
            Logger.d("chaptersIgnoreVolume == null");
            return;
        }
        if (!BookShelfManager.getInstance().existsRecord(bookId, "", uid)) {
            int inBookIdx = chaptersIgnoreVolume.get(chaptersIgnoreVolume.size()-1).inBookIdx;
            BookShelfRecord record = new BookShelfRecord(bookId,bookName,"",bookCoverUri,1,inBookIdx);
            BookShelfManager.getInstance().addRecord(record,uid);
        }
    }

    /**
     * Service-first catalog lookup; returns null when neither service nor cache yields a catalog.
     */
    private List<CatalogBean.ChapterBean> getChapterList(long bookId){
        BookManager bookManager = BookManager.getInstance();
        CatalogBean bookCatalogs=bookManager.getCatalog(bookId);
        if (bookCatalogs == null) {
            Logger.d("bookCatalogs == null");
            return null;
        }
        return bookCatalogs.getChaptersIgnoreVolume();
    }

    /**
     * 下载免费章节
     */
    public List<ContentUrl> downloadFreeChapters(long bookId,String bookName) throws BookContentException {
        long uid = UserManager.getInstance().getUserId();
        List<CatalogBean.ChapterBean> chaptersIgnoreVolume = getChapterList(bookId);
        List<Long> chapterIds = filterFreeChapterIds(chaptersIgnoreVolume);
        if (chapterIds == null || chapterIds.isEmpty()) {
            DownloadTaskManager.getInstance().cancel(bookId);
            return new ArrayList<>();
        }
        return downloadChapterList(uid, bookId,bookName, chapterIds);
    }

    /**
     * Never returns null, so callers only need to handle an empty list.
     */
    private List<Long> filterFreeChapterIds(List<CatalogBean.ChapterBean> chaptersIgnoreVolume) {
        if (chaptersIgnoreVolume == null || chaptersIgnoreVolume.isEmpty()) {
            //防空
            Logger.d("BookManager", "chaptersIgnoreVolume == null || " +
                    "chaptersIgnoreVolume.isEmpty()");
            return new ArrayList<>();
        }
        List<Long> freeChapters = new ArrayList<>();
        for (CatalogBean.ChapterBean chapterBean : chaptersIgnoreVolume) {
            if (chapterBean.price == 0) {
                freeChapters.add(chapterBean.id);
            }
        }
        Logger.d("chaptersIgnoreVolume = " + chaptersIgnoreVolume);
        Logger.d("freeChapters = " + freeChapters);
        return freeChapters;
    }

    /**
     * 下载全本章节
     */
    public List<ContentUrl> downloadAllChapters(long uid,long bookId,String bookName) throws BookContentException {
        List<ContentUrl> contentUrls = new ArrayList<>();
        CatalogBean bookCatalogs = getCatalog(bookId);
        if (bookCatalogs == null) {
            DownloadTaskManager.getInstance().cancel(bookId);
            return contentUrls;
        }
        List<CatalogBean.ChapterBean> bookChapterBeans = bookCatalogs.getChaptersIgnoreVolume();
        if(bookChapterBeans ==null){
            DownloadTaskManager.getInstance().cancel(bookId);
            return contentUrls;
        }
        List<Long> chapterIds = new ArrayList<>();
        for (CatalogBean.ChapterBean chapterBean : bookChapterBeans) {
            chapterIds.add(chapterBean.id);
        }
        return downloadChapterList(uid, bookId, bookName,chapterIds);
    }

    /**
     * Same independent shelf-then-download pairing as addBookToShelf, for a chosen chapter list.
     */
    public void addBookToShelfAndDownload(long uid, BookShelfRecord record, List<Long> chapterIds) {
        addToShelfInBackground(uid, record);
        downloadChapters(uid, record.bookId, record.bookName,chapterIds);
    }

    /**
     * Runs downloadChapterList on the io scheduler; its exceptions reach onError on the main
     * thread, where a BookContentException message is shown as a toast.
     */
    public void downloadChapters(long uid, long bookId, String bookName, List<Long> chapterIds) {
        if (!isNetworkConnected()) {
            ToastUtil.showShort("下载失败，请检查网络后重试");
            return;
        }
        ToastUtil.showShort("");

        Single.just(true)
                .doOnSuccess((b) -> downloadChaptersInBackground(uid, bookId, bookName,chapterIds, b))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptySubscriber() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResult((Boolean) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (e instanceof BookContentException && !TextUtils.isEmpty(e.getMessage())) {
                            ToastUtil.showShort(e.getMessage());
                        } else {
                            ToastUtil.showShort("");
                        }
                    }

                    public void handleResult(Boolean isSuccess) {
                        super.onSuccess(isSuccess);

                    }
                });
    }

    /**
     * Static helper with the signature doOnSuccess needs; the Boolean is unused.
     */
    private static void downloadChaptersInBackground(long uid, long bookId,
                                                     String bookName, List chapterIds, Boolean b) throws Exception {
        BookManager.getInstance().downloadChapterList(uid, bookId,bookName, chapterIds);
    }

    private boolean isNetworkConnected() {
        return NetworkManager.getInstance().isNetWorkConnected();
    }

    /**
     * Example: ids [1,2,3], none cached; the service returns URLs for 1 and 2, and 2 cannot be
     * downloaded. Then needChapterIds is [1,3], canceledChapterIds is {3}, the task starts with
     * [1,3], chapter 3 is reported failed, and only chapter 1 is downloaded.
     */
    public List<ContentUrl> downloadChapterList(long uid, long bookId,String bookName, List<Long> chapterIds)
            throws BookContentException {
        // validChapter is true, so only chapters already recorded are skipped and no extra service
        // check is made.
        List<Long> availableChapterIds = filterDownloadedChapterIds(uid, bookId, chapterIds, true);
        List<Long> needChapterIds = new ArrayList<>(chapterIds);
        needChapterIds.removeAll(availableChapterIds);
        // Starts as every needed id; ids the service returns a URL for are removed below, leaving
        // those it ignored.
        Set<Long> canceledChapterIds = new HashSet<>(needChapterIds);
        List<ContentUrl> contentUrlList = requestContentUrls(uid, bookId, needChapterIds);
        List<ContentUrl> errorList = new ArrayList<>();
        for (ContentUrl contentUrl : contentUrlList) {
            canceledChapterIds.remove(contentUrl.chapterId);
            // Chapters the service refuses leave both the URL list and the needed list, so they
            // are neither started nor reported failed.
            if (!contentUrl.canDownload()) {
                needChapterIds.remove(contentUrl.chapterId);
                errorList.add(contentUrl);
            }
        }
        contentUrlList.removeAll(errorList);
        // With nothing left to fetch, listeners are told all is complete and no task is started.
        if (needChapterIds.isEmpty()) {
            DownloadTaskManager.getInstance().notifyAllComplete();
            return Collections.emptyList();
        }
        // The task must be started before failures and successes are reported against it.
        DownloadTaskManager.getInstance().start(bookId,bookName, needChapterIds);
        //未返回地址的章节标记为失败
        DownloadTaskManager.getInstance().onChaptersFailed(bookId, canceledChapterIds);
        // Refreshes the cached book detail in the background; the returned future is not awaited.
        fetchBookDetailAsync(bookId);
        return downloadContents(bookId, contentUrlList);
    }

    /**
     * toFuture subscribes at once, so the fetch starts on detailScheduler as soon as this is
     * called.
     */
    private Future<BookDetailChargeBean> fetchBookDetailAsync(long bookId) {
        return Single.just(bookId)
                .subscribeOn(detailScheduler)
                .map((id) -> fetchBookDetailFromService(id))
                .toFuture();
    }

    /**
     * 获取章节相关内容（不包括内容）
     */
    private ContentUrl getContentUrl(long uid, long bookId, long chapterId) throws BookContentException {
        List<Long> chapterIds = new ArrayList<>();
        chapterIds.add(chapterId);
        List<ContentUrl> contentUrls = requestContentUrls(uid, bookId, chapterIds);
        if (contentUrls.isEmpty()) {
            return null;
        }
        return contentUrls.get(0);
    }

    /**
     * More than 500 ids are split into batches requested in parallel, e.g. 1200 ids gives ranges
     * 0–500, 500–1000 and 1000–1200. Each batch comes back through this method, so a service
     * refusal of code 4500 there is logged and that batch dropped, while a single request rethrows
     * it to the caller.
     */
    private List<ContentUrl> requestContentUrls(long uid, long bookId, List<Long> chapterIds)
            throws BookContentException {
        try {
            final int BATCH_SIZE = 500;
            int count = chapterIds.size();
            if (count > BATCH_SIZE) {
                List<ContentUrl> contentUrls = new ArrayList<>();
                List<Future<List<ContentUrl>>> futureList = new ArrayList<>();
                int index = 0;
                int end = BATCH_SIZE;
                while (index < count) {
                    Future<List<ContentUrl>> future = requestContentUrlsAsync(uid, bookId,
                            chapterIds.subList(index, end));
                    futureList.add(future);
                    index += BATCH_SIZE;
                    end = index + BATCH_SIZE;
                    // Caps the last batch at count so subList never runs past the end.
                    end = Math.min(count, end);
                }
                // Results are gathered in batch order; a failed batch contributes nothing.
                for (Future<List<ContentUrl>> future : futureList) {
                    try {
                        contentUrls.addAll(future.get());
                    } catch (Exception e) {
                        Logger.e("BookManager", "getContentUrl error: bookId = " + bookId + ", chapterIds = "
                                + chapterIds, e);
                    }
                }
                return contentUrls;
            }
            // The ids are sent comma-separated, e.g. [3,4,5] gives "3,4,5".
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < count; i++) {
                ids.append(chapterIds.get(i));
                if (i != count - 1) {
                    ids.append(",");
                }
            }
            Logger.d("BookManager", "getContentUrl: ids = " + ids + "bookId = " + bookId);
            HttpResultBean<List<ContentUrl>> resultBean = bookApiService.getBookContentUrl( uid,bookId,ids.toString(),true);

            if (resultBean == null) {
                return new ArrayList<>();
            }
            // Code 4500 is the one service error raised as BookContentException, carrying the
            // server's message for toasts.
            if (resultBean.getCode() == 4500) {
                throw new BookContentException(4500,
                        resultBean.getMessage());

            }
            List<ContentUrl> contentUrls = resultBean.getValue();
            if (contentUrls != null) {
                for (ContentUrl contentUrl : contentUrls) {
                    // Each valid returned URL also writes a permission record, which
                    // filterDownloadedChapterIds relies on.
                    recordChapterCacheIfValid(uid, bookId, contentUrl);
                }
            } else {
                contentUrls = new ArrayList<>();
            }
            return contentUrls;
        } catch (BookContentException e1) {
            throw e1;
        } catch (Exception e2) {
            Logger.e("BookManager", "getContentUrl error: bookId = " + bookId + ", chapterIds = "
                    + chapterIds, e2);
            return new ArrayList<>();
        }
    }


    /**
     * 异步获取一批章节的地址
     */
    private Future<List<ContentUrl>> requestContentUrlsAsync(long uid, long bookId,
                                                             List<Long> chapterIds) {
        // toFuture subscribes immediately, so every batch starts on contentUrlScheduler as soon as
        // its future is created.
        return Single.just(true)
                .map((b) -> requestContentUrlsInternal(uid, bookId, chapterIds, b))
                .subscribeOn(contentUrlScheduler)
                .toFuture();
    }

    /**
     * Adapter so the batch request fits the map lambda; the Boolean is unused.
     */
    private List<ContentUrl> requestContentUrlsInternal(long uid, long bookId, List<Long> chapterIds, Boolean b) throws Exception {
        return requestContentUrls(uid, bookId, chapterIds);
    }

    /**
     * Starts all eligible downloads in parallel, then waits on each in turn; returns the URLs
     * whose download finished, in the map's arbitrary order.
     */
    private List<ContentUrl> downloadContents(long bookId, List<ContentUrl> contentUrlList) {
        List<ContentUrl> contentUrls = new ArrayList<>();
        if (contentUrlList == null) {
            return contentUrls;
        }
        Map<ContentUrl, Future<Content>> futureMap = new HashMap<>();
        for (ContentUrl contentUrl : contentUrlList) {
            // Expired timed URLs and empty URLs are reported failed at once and never downloaded.
            if (!contentUrl.cache && contentUrl.isExpired()) {
                DownloadTaskManager.getInstance().onChapterFailed(bookId, contentUrl.chapterId);
                continue;
            }
            if (TextUtils.isEmpty(contentUrl.contentUrl)) {
                DownloadTaskManager.getInstance().onChapterFailed(bookId, contentUrl.chapterId);
                continue;
            }
            Future<Content> future = downloadContentAsync(bookId, contentUrl);
            futureMap.put(contentUrl, future);
        }
        Set<Long> failedChapterIds = new HashSet<>();
        for (Map.Entry<ContentUrl, Future<Content>> entry : futureMap.entrySet()) {
            ContentUrl contentUrl = entry.getKey();
            Future<Content> future = entry.getValue();
            try {
                //断网时取消下载并记为失败
                if(NetworkManager.getInstance().isNetWorkConnected()){
                    future.get();
                    contentUrls.add(contentUrl);
                }else{
                    future.cancel(true);
                    failedChapterIds.add(contentUrl.chapterId);
                }
            } catch (Exception e) {
                Logger.e("BookManager", "download error: bookId = " + bookId + ", contentUrl = "
                        + contentUrl, e);
            }
        }
        if (!failedChapterIds.isEmpty()) {
            DownloadTaskManager.getInstance().onChaptersFailed(bookId, failedChapterIds);
        }
        return contentUrls;
    }

    /**
     * doOnSuccess and doOnError run on the contentScheduler thread, so each chapter's result
     * reaches DownloadTaskManager before its future completes.
     */
    private Future<Content> downloadContentAsync(long bookId, ContentUrl contentUrl) {
        return Single.just(true)
                .map((b) -> downloadContentInternal(bookId, contentUrl, b))
                .subscribeOn(contentScheduler)
                .doOnSuccess((content) -> markChapterDownloaded(bookId, contentUrl, content))
                .doOnError((e) -> markChapterFailed(bookId, contentUrl, e))
                .toFuture();
    }

    /**
     * Adapter so fetchContent fits the map lambda; the Boolean is unused.
     */
    private Content downloadContentInternal(long bookId, ContentUrl contentUrl, Boolean b)
            throws Exception {
        return fetchContent(bookId, contentUrl);
    }

    /**
     * Reports a downloaded chapter; the content itself is already cached by fetchContent.
     */
    private static void markChapterDownloaded(long bookId, ContentUrl contentUrl, Content content)
            throws Exception {
        DownloadTaskManager.getInstance().onChapterSucceeded(bookId, contentUrl.chapterId);
    }

    private static void markChapterFailed(long bookId, ContentUrl contentUrl, Throwable e)
            throws Exception {
        DownloadTaskManager.getInstance().onChapterFailed(bookId, contentUrl.chapterId);
    }

    /**
     * Serves the shared cached text if present, otherwise downloads it and stores it encrypted
     * with the URL's end time; permission records come from requestContentUrls, not from here.
     */
    private Content fetchContent(long bookId, ContentUrl contentUrl) throws IOException {
        // Repeats downloadContents' eligibility test so a direct call cannot download an expired
        // or empty URL.
        if (TextUtils.isEmpty(contentUrl.contentUrl) || (!contentUrl.cache
                && contentUrl.isExpired())) {
            throw new IllegalArgumentException("bookId = " + bookId + ", contentUrl = "
                    + contentUrl);
        }
        String chapterKey = BookManager.getInstance().chapterCacheKey(bookId, contentUrl.chapterId);
        byte[] bytes = CacheManager.getInstance().getFromFile(CacheType.BookContent, chapterKey);
        Content content = null;
        if (bytes != null) {
            String contentJson = new String(bytes);
            content = JsonUtil.fromJson(CipherUtil.decryptSafe(contentJson), Content.class);
            if (content != null) {
                return content;
            }
        }
        String res = downloadContentText(contentUrl.contentUrl);
        content = new Content();
        content.setContent(res);
        content.setEndTime(contentUrl.endTime);
        String contentJson = CipherUtil.encryptSafe(JsonUtil.toJson(content));
        CacheManager.getInstance().putBytes(CacheType.BookContent, chapterKey, contentJson.getBytes());
        return content;
    }

    /**
     * Blocks the calling thread on the download client; both 200 and 304 count as success, any
     * other status throws IOException.
     */
    private String downloadContentText(String url) throws IOException {
        if (TextUtils.isEmpty(url)) {
            throw new IOException("download error: url is empty");
        }
        Request request = new Request.Builder().url(url).get().build();
        Call call = ApiServiceFactory.getInstance().getDownloadClient().newCall(request);
        Response response = call.execute();
        int code = response.code();
        if (code == 200 || code == 304) {
            ResponseBody body = response.body();
            String res = body.string();
            if (res == null) {
                throw new IOException("download error: body == null");
            }
            return res;
        }
        throw new IOException("download error: code = " + code);
    }

    /**
     * Fire-and-forget: the purge runs on the io scheduler and its errors go to EmptySubscriber.
     */
    private void cleanExpiredCache(long bookId) {
        Single.just(true)
                .doOnSuccess((b) -> removeExpiredContent(bookId, b))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptySubscriber());
    }

    /**
     * Book id 0 is skipped. For each permission record of the book, expired shared text is deleted
     * together with its record; records without a cached file, or with text that does not parse,
     * are kept.
     */
    private void removeExpiredContent(long bookId, Boolean b) throws Exception {
        if (bookId == 0) {
            return;
        }
        PermissionRecordDao dao = AppDatabase.getInstance().getBookDao();
        List<PermissionRecord> refreshRecords = dao.findByBookId(bookId);
        int size = refreshRecords.size();
        for (int i = size - 1; i >= 0; i--) {
            PermissionRecord permissionRecord = refreshRecords.get(i);
            String chapterKey = BookManager.getInstance().chapterCacheKey(permissionRecord.bookId,
                    permissionRecord.chapterId);
            byte[] bytes = CacheManager.getInstance().getFromFile(CacheType.BookContent, chapterKey);
            if (bytes != null) {
                String contentJson = new String(bytes);
                Content content = JsonUtil.fromJson(CipherUtil.decryptSafe(contentJson), Content.class);
                if (content != null && content.isExpired()) {
                    CacheManager.getInstance().removeFile(CacheType.BookContent, chapterKey);
                    dao.delete(permissionRecord);
                }
            }
        }
    }

    /**
     * Deletes on the io scheduler, then notifies listeners on the main thread; if the deletion
     * throws, listeners are not notified.
     */
    public void deleteBook(long bookId, String filePath) {
        Single.just(true)
                .doOnSuccess((b) -> deleteBookFiles(filePath, bookId, b))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptySubscriber() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResult((Boolean) o);
                    }

                    public void handleResult(Boolean aBoolean) {
                        super.onSuccess(aBoolean);
                        notifyBookDeleted(bookId, filePath);
                    }
                });
    }

    /**
     * Records are fetched before they are deleted so their keys can still clear both the per-user
     * and the shared cache entries; cached chapters without a record stay on disk.
     */
    private void deleteBookFiles(String filePath, long bookId, Boolean b) throws Exception {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
        if (bookId == 0) {
            return;
        }
        PermissionRecordDao dao = AppDatabase.getInstance().getBookDao();
        List<PermissionRecord> list = dao.findByBookId(bookId);
        dao.deleteAll(list);
        for (PermissionRecord permissionRecord : list) {
            String contentKey = contentCacheKey(permissionRecord.uid, permissionRecord.bookId,
                    permissionRecord.chapterId);
            CacheManager.getInstance().removeFile(CacheType.BookContent, contentKey);
            String chapterKey = BookManager.getInstance().chapterCacheKey(permissionRecord.bookId,
                    permissionRecord.chapterId);
            CacheManager.getInstance().removeFile(CacheType.BookContent, chapterKey);
        }
    }

    /**
     * Stores full, non-preview text with no end time under the shared key and records it under uid
     * -1, so every user passes the permission check for it.
     */
    public void saveChapterContent(long bookId, long chapterId, String content) {
        Content bookContent = new Content();
        bookContent.setContent(content);
        bookContent.setPreview(false);
        String chapterKey = BookManager.getInstance().chapterCacheKey(bookId, chapterId);
        String contentJson = CipherUtil.encryptSafe(JsonUtil.toJson(bookContent));
        CacheManager.getInstance().putBytes(CacheType.BookContent, chapterKey, contentJson.getBytes());
        insertChapterRecord(-1L, bookId, chapterId);
    }

    /**
     * Runs on the main thread; listeners must not add or remove listeners inside onBookDeleted,
     * since the set is being iterated.
     */
    private void notifyBookDeleted(long bookId, String filePath) {
        for (BookDeletedListener l : bookDeletedListeners) {
            l.onBookDeleted(bookId, filePath);
        }
    }

    public void addOnBookDeletedListener(BookDeletedListener l) {
        bookDeletedListeners.add(l);
    }

    public void removeOnBookDeletedListener(BookDeletedListener l) {
        bookDeletedListeners.remove(l);
    }

    /**
     * Called once per deleteBook that completes, after the file and the book's records and cached
     * chapters are removed.
     */
    public interface BookDeletedListener {
        void onBookDeleted(long bookId, String filePath);
    }
}
