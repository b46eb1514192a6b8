/*
 * Reconciles the user's bookshelf with books held on the sync server, and handles uploads,
 * downloads and reading-position updates. Per-user state lives in the "sync_list"
 * SharedPreferences under userId+"_local_record" (a JSON list of SyncItem pairing a local path
 * with a book key) and userId+"_remote_books" (a JSON set of server keys). buildSyncItems and
 * collectUploadItems load shelf records that have a path, the local records and the server list,
 * then matchRecords merges them into SyncItems. downloadItems fetches server files, moves each
 * under zx_sync/<bookKey>/ and reports the outcome through DownloadCallback.
 */
package com.lanrera.zxbook.user.shelf.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.lanrera.android.downloader.Downloader;
import com.lanrera.android.downloader.Listener;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.user.shelf.sync.bean.SyncBook;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SyncPresenter {
    /**
     * On completion the listener calls one of these two methods; on a download error it calls
     * onItemFailed; pause and cancel report nothing.
     */
    interface DownloadCallback{
        void onItemDownloaded(ItemSyncDownloadData data, String filePath);
        void onItemFailed(ItemSyncDownloadData data);
    }

    /**
     * Used only by saveLocalRecords; the other accessors open the same "sync_list" file through
     * AppUtils, so all of them see the same data.
     */
    private SharedPreferences prefs;

    public SyncPresenter(Context context) {
        prefs = context.getSharedPreferences("sync_list", Context.MODE_PRIVATE);
    }

    // 上传文件，成功后记录到本地记录和服务器记录
    public boolean uploadBook(String bookKey, String filePath) {
        // Returns false without contacting the server when the file is missing or unreadable; the
        // upload call returns its result directly, so this method waits for the server's answer.
        long userId = UserManager.getInstance().getUserId();
        File file = new File(filePath);
        if (file.exists() && file.canRead()) {
            HttpResultBean<JsonElement> httpResultBean = SyncApiWrapper.uploadBook(bookKey, file);
            // Both stores change only after a successful upload; uploading the same key again adds
            // another local record, because addLocalRecord appends without checking.
            if (httpResultBean != null && httpResultBean.isSuccess()) {
                addLocalRecord(bookKey, filePath, userId);
                addRemoteBook(bookKey, userId);
                return true;
            }
        }
        return false;
    }

    // 获取所有待同步的条目
    List<SyncItem> buildSyncItems() {
        // 首先获取书架数据
        long userId = UserManager.getInstance().getUserId();
        // Only matched shelf records and server-only books are returned; shelf records with no
        // server match are dropped here, unlike in collectUploadItems. When the server list is
        // null the result is empty.
        List<BookShelfRecord> records = BookShelfManager.getInstance().getRecords(userId);

        // 有些文件没有Path就不能同步
        List<BookShelfRecord> tmp = new ArrayList<>(records.size());
        for (BookShelfRecord record : records){
            if(TextUtils.isEmpty(record.path)){
                continue;
            }
            tmp.add(record);
        }
        // The list is emptied and refilled in place, so matchRecords removes matched entries from
        // the filtered list.
        records.clear();
        records.addAll(tmp);

        // 其次获取本地已同步的记录
        List<SyncItem> localList = loadLocalRecords(userId);
        // 最后获取服务器端记录
        List<SyncBook> serverList = fetchRemoteBooks(userId);

        // 生成合并结果
        List<SyncItem> result = new ArrayList<>(records.size());
        matchRecords(records, localList, serverList, result);
        return result;
    }

    /**
     * Every fetch that returns a list overwrites the cached remote key set for this user with the
     * server's answer; a fetch that returns no list leaves the cached set as it was.
     */
    List<SyncBook> fetchRemoteBooks(long userId) {
        // 获取服务器端的记录
        List<SyncBook> list = SyncApiWrapper.fetchSyncBooks();
        if(list != null){
            storeRemoteBooks(list, userId);
        }
        return list;
    }

    /**
     * Example: shelf records A(/a) and B(/b), local record {/a, k1}, server books k1 and k2. A
     * finds k1 and yields SyncItem(A, k1) and leaves records; k2 is unclaimed and yields
     * SyncItem(k2). Only B remains in records. With a null server list nothing is added and
     * records is left whole.
     */
    private void matchRecords(List<BookShelfRecord> records,
                              List<SyncItem> localList,
                              List<SyncBook> serverList,
                              List<SyncItem> result) {
        if(serverList != null){
            Map<String, SyncBook> serverMap = new HashMap<>(serverList.size());
            for (SyncBook book : serverList){
                // If two server books share a key, the later one replaces the earlier in the map,
                // while the earlier stays in serverList.
                serverMap.put(book.bookKey, book);
            }

            // 首先处理本地在书架上有，本地记录也有的
            Map<String, SyncItem> localMap = new HashMap<>(localList.size());
            for (SyncItem item : localList){
                // 现在以本地为 path
                localMap.put(item.path, item);
            }

            // 本地记录 + 本地书架 = sync item
            // 本地记录 + 服务器记录 = 远程同步记录
            for (int i = records.size() - 1; i >= 0; i--){
                // Walking from the end lets records.remove(i) drop the current entry without
                // shifting the entries still to visit.
                BookShelfRecord record = records.get(i);
                // 是否已存在本地记录
                SyncItem item = localMap.get(record.path);
                if(item != null){
                    // 是否存在同步记录
                    SyncBook syncBook = serverMap.remove(item.getBookKey());
                    // Taking the book out of both the map and the list claims it, so it is not
                    // added again below as a server-only item. A local record with no stored key
                    // gets a fresh random key from getBookKey and so matches nothing.
                    serverList.remove(syncBook);
                    // 都有就合并成 SyncItem
                    if(syncBook != null){
                        result.add(new SyncItem(record, syncBook));
                        // What is left in records afterwards has either no local record or no
                        // server counterpart; collectUploadItems depends on this.
                        records.remove(i);
                    }
                }
            }

            // 加上本地记录对应失败的，剩下的服务器书籍的 SyncItem
            for (SyncBook book : serverList){
                // Server books that no shelf record claimed, including those whose local record
                // points to a path no longer on the shelf.
                result.add(new SyncItem(book));
            }


        }
    }

    /**
     * Does the same merge as buildSyncItems, then adds the unmatched shelf records whose files
     * pass isSyncableFile as upload candidates. When the server list is null, every syncable shelf
     * file is returned.
     */
    List<SyncItem> collectUploadItems() {
        // 首先获取书架数据
        long userId = UserManager.getInstance().getUserId();
        List<BookShelfRecord> records = BookShelfManager.getInstance().getRecords(userId);

        // 有些文件没有Path就不能同步
        List<BookShelfRecord> tmp = new ArrayList<>(records.size());
        for (BookShelfRecord record : records){
            if(TextUtils.isEmpty(record.path)){
                continue;
            }
            tmp.add(record);
        }
        records.clear();
        records.addAll(tmp);

        // 其次获取本地已同步的记录
        List<SyncItem> localList = loadLocalRecords(userId);
        // 最后获取服务器端记录
        List<SyncBook> serverList = fetchRemoteBooks(userId);

        // 生成合并结果
        List<SyncItem> result = new ArrayList<>(records.size());
        matchRecords(records, localList, serverList, result);

        // 补充服务器没有的但是符合要求的
        for (BookShelfRecord record : records){
            File f = new File(record.path);
            if(isSyncableFile(f)){
                // Candidates carry no key yet; getBookKey makes a random one the first time it is
                // called.
                result.add(new SyncItem(record));
            }
        }
        return result;
    }

    /**
     * Scans from the end and removes only the last entry whose key matches, ignoring case; the
     * list is saved back even when nothing matched.
     */
    public void removeLocalRecord(String bookKey, long userId) {
        List<SyncItem> localList = loadLocalRecords(userId);
        for (int i = localList.size() - 1; i >= 0; --i){
            SyncItem item = localList.get(i);
            if(item.getBookKey().equalsIgnoreCase(bookKey)){
                localList.remove(i);
                break;
            }
        }
        saveLocalRecords(localList, userId);
    }

    /**
     * Appends with no duplicate check on path or key, and rewrites the whole list on each call.
     */
    void addLocalRecord(String bookKey, String filePath, long userId) {
        // 首先从缓存读取出来
        List<SyncItem> recordList = loadLocalRecords(userId);
        // 在末尾增加一条
        recordList.add(new SyncItem(filePath, bookKey));
        // 写入缓存
        saveLocalRecords(recordList, userId);
    }

    void saveLocalRecords(List<SyncItem> recordList, long userId) {
        String json = JsonUtil.toJson(recordList);
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so a loadLocalRecords that follows sees the new list.
        prefs.edit().putString(userId + "_local_record", json).apply();
    }



    /**
     * Waits for the upload and only logs whether it succeeded; the caller gets no result.
     */
    public void uploadReadPosition(String bookKey, ReadPosition readPosition) {
        HttpResultBean<JsonElement> httpResultBean = SyncApiWrapper.uploadReadRecord(bookKey, readPosition);
        Logger.v("SyncPresenter", "uploadReadRecord: " + (httpResultBean != null && httpResultBean.isSuccess()));
    }

    /**
     * Observable.empty completes at once, so doOnComplete runs the lookup and upload a single time
     * on an io thread, leaving the caller's thread free.
     */
    public void uploadReadPositionAsync(String bookPath, ReadPosition readPosition) {
        // Path -> BookKey, 上传位置到BookKey
        Observable.empty()
                .subscribeOn(Schedulers.io())
                .doOnComplete(() -> uploadPositionForBook(bookPath, readPosition))
                .subscribe();
    }

    private void uploadPositionForBook(String bookPath, ReadPosition readPosition) throws Exception {
        List<SyncItem> items = loadLocalRecords(UserManager.getInstance().getUserId());

        // 本地全量同步记录中查找
        for (SyncItem item : items){
            // Every local record with exactly this path triggers an upload, so duplicate records
            // cause repeated uploads, and a path with no record uploads nothing.
            if(TextUtils.equals(item.path, bookPath)){
                uploadReadPosition(item.getBookKey(), readPosition);
            }
        }
    }

    /**
     * Static so it can be used without a presenter. When parsing yields null it returns a new
     * mutable empty list, so callers can add and save without a null check.
     */
    static List<SyncItem> loadLocalRecords(long userId) {
        String json = AppUtils.getContext().getSharedPreferences("sync_list", Context.MODE_PRIVATE).getString(userId + "_local_record", "");
        List<SyncItem> items = JsonUtil.fromJson(json, new TypeToken<List<SyncItem>>() {
        }.getType());
        return items == null ? new ArrayList<>() : items;
    }

    /**
     * The toast shows on the caller's thread; the items are then walked on an io thread and each
     * starts its own Downloader. An exception thrown for one item ends the stream, so later items
     * are not started.
     */
    public void downloadItems(ArrayList<ItemSyncDownloadData> downloadItems, DownloadCallback callback) {
        // 启动下载
        ToastUtil.showShort("开始下载");
        Observable.fromIterable(downloadItems)
                .doOnNext(item -> startDownload(callback, item))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    private void startDownload(DownloadCallback callback, ItemSyncDownloadData item) throws Exception {
        startDownloader(item, new Listener() {

            @Override
            public void onDownloadStart() {

            }

            @Override
            public void onDownloadProgress(int percent) {
                Logger.v("SyncPresenter", "onDownloadProgress: " + percent);
            }

            @Override
            public void onDownloadComplete(String filePath) {
                Logger.i("SyncPresenter", "onDownloadComplete: " + filePath);
                // filePath is where the Downloader saved the file; it is moved to
                // zx_sync/<bookKey>/<bookName>.
                File tmp = new File(filePath);
                String filename = item.mSyncRecord.syncBook.bookName;
                String bookKey =item.mSyncRecord.syncBook.bookKey;
                String target = getLocalFilePath(filename, bookKey);
                // null means the name or key would put the file outside zx_sync, for example a
                // bookName of ../../x; the downloaded file is then deleted.
                if(target == null){
                    Logger.e("SyncPresenter", "onDownloadComplete: invalid target, name: " + filename + ", key: " + bookKey);
                    tmp.delete();
                    callback.onItemFailed(item);
                    return;
                }
                File targetFile = new File(target);
                // getLocalFilePath has already deleted any file at the target, so this only
                // matters if one reappeared in between.
                if(targetFile.exists()){
                    targetFile.delete();
                }
                // 下载好的文件，改回原名
                if(!tmp.renameTo(targetFile)){
                    // renameTo returns false instead of throwing, for example when the two paths
                    // lie on different file systems; the downloaded file is left where it is.
                    Logger.e("SyncPresenter", "onDownloadComplete: ori: " + tmp.getAbsolutePath() + ", target: " + targetFile);
                    ToastUtil.showShort("文件重命名失败");
                    callback.onItemFailed(item);
                    return;
                }
                // 下载成功
                callback.onItemDownloaded(item, target);
            }

            @Override
            public void onDownloadPause() {

            }

            @Override
            public void onDownloadCancel() {

            }

            @Override
            public void onDownloadError() {
                callback.onItemFailed(item);
            }
        });
    }

    /**
     * Requires mSyncRecord and its syncBook to be non-null. Each item gets a new single-threaded
     * Downloader whose directory is named after the server book key, keeping concurrent downloads
     * of different books apart.
     */
    private void startDownloader(ItemSyncDownloadData item, Listener listener) {
        Logger.i("SyncPresenter", "downloadItem: " + item.mSyncRecord.fileName);
        String url = getDownloadUrl(item.mSyncRecord.syncBook.url, item.mSyncRecord.syncBook.bookKey);
        if(url == null){
            ToastUtil.showShort("下载失败");
            return;
        }

        Context context = AppUtils.getContext();
        // 缓存不同的下载目录
        Downloader downloader = new Downloader.Builder(context).threads(1)
                .dirName("sync_" + item.mSyncRecord.getBookKey()).build();
        // The listener is registered before start, so it is in place when the download begins.
        downloader.addListener(url, listener);
        downloader.start(url);
    }

    private String getDownloadUrl(String path, String bookKey) {
        return SyncApiWrapper.getDownloadUrl(path);
    }

    /**
     * Builds <external files>/zx_sync/<bookKey>/<filename>. Returns null if the canonical path
     * escapes that base; otherwise it creates the folder and deletes any existing file so the
     * caller can rename onto it.
     */
    private String getLocalFilePath(String filename, String bookKey){
        File base = AppUtils.getContext().getExternalFilesDir("zx_sync");
        // 按照 bookKey 区分
        File dir = new File(base, bookKey);
        File target = new File(dir, filename);
        if(!isInsideDir(base, target)){
            return null;
        }
        if(!dir.exists()){
            dir.mkdirs();
        }
        if(target.exists()){
            target.delete();
        }
        return target.getAbsolutePath();
    }

    /**
     * The trailing separator keeps a sibling such as zx_sync2 from passing as inside zx_sync, and
     * the base itself fails too. A null base, which getExternalFilesDir returns when storage is
     * unavailable, is compared as the current directory, and an IOException counts as outside.
     */
    private static boolean isInsideDir(File base, File target) {
        try {
            String basePath = (base == null ? new File("") : base).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return target.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isSyncableFile(File f) {
        // For a threshold of 10 the limit is 10 * 1024L * 1024L = 10,485,760 bytes. The long
        // literals keep large values from overflowing int: 2048 MB alone would exceed
        // Integer.MAX_VALUE.
        return f.exists() && f.canRead() && f.length() <= Config.SYNC_SIZE_THRESHOLD.getIntValue(10) * 1024L * 1024L;
    }

    public boolean containsLocalRecord(String filePath, long userId) {
        List<SyncItem> localRecords = loadLocalRecords(userId);
        for (SyncItem syncItem : localRecords){
            // Compares exact path strings, with no normalisation.
            if(TextUtils.equals(syncItem.path, filePath)){
                return true;
            }
        }
        return false;
    }

    public HashSet<String> loadRemoteBooks(long userId) {
        String jsonString = AppUtils.getContext().getSharedPreferences("sync_list", Context.MODE_PRIVATE).getString(userId + "_remote_books", "");
        Type type = new TypeToken<HashSet<String>>() {
        }.getType();
        HashSet<String> hashSet = JsonUtil.fromJson(jsonString, type);
        // An empty set replaces a null parse result, so callers can modify the set directly.
        return hashSet == null ? new HashSet<>() : hashSet;
    }

    public void saveRemoteBooks(HashSet<String> hashSet, long userId) {
        String json = JsonUtil.toJson(hashSet);
        AppUtils.getContext().getSharedPreferences("sync_list", Context.MODE_PRIVATE).edit().putString(userId + "_remote_books", json).apply();
    }

    /**
     * Replaces the whole stored set with the keys from this list.
     */
    public void storeRemoteBooks(List<SyncBook> list, long userId) {
        // 只保存服务器端的 bookKey
        HashSet<String> set = new HashSet<>();
        for (SyncBook book : list){
            set.add(book.bookKey);
        }
        saveRemoteBooks(set, userId);
    }

    /**
     * Read-modify-write of the stored set; a key already present leaves it unchanged.
     */
    public void addRemoteBook(String bookKey, long userId) {
        HashSet<String> hashSet = loadRemoteBooks(userId);
        hashSet.add(bookKey);
        saveRemoteBooks(hashSet, userId);
    }

    public void removeRemoteBook(String bookKey, long userId) {
        HashSet<String> hashSet = loadRemoteBooks(userId);
        hashSet.remove(bookKey);
        saveRemoteBooks(hashSet, userId);
    }
}
