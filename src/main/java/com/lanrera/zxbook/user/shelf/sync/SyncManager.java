/*
 * Process-wide singleton that holds in-memory sync state for the current user: the book key to
 * local path map, the sets of uploading and downloading entries, and the last fetched remote
 * records. Persistence and network work are delegated to a SyncPresenter, which init creates, so
 * init must run before any method that uses the repository. A user-change listener, registered in
 * init, clears this state and reloads the key-to-path map from local records. Download callbacks
 * from SyncPresenter clear the downloading marks and turn a finished download into a shelf entry
 * and a reading record.
 */
package com.lanrera.zxbook.user.shelf.sync;

import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.record.ReadingRecord;
import com.lanrera.zxbook.reader.record.ReadingRecordManager;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserChangeListener;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.user.shelf.sync.bean.SyncBook;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Book synchronization repository
 */
public class SyncManager {

    private long userId;
    /**
     * Starts as an immutable empty list. It is replaced whenever fetchRemoteRecords runs, and
     * onDownloadSuccess searches it for the saved reading position.
     */
    private List<SyncItem> syncRecords = Collections.emptyList();
    /**
     * Map from book key to local file path, filled from persisted local records and updated after
     * uploads, downloads and deletes.
     */
    HashMap<String, String> uuidToPath = new HashMap<>();

    HashSet<String> uploadingUuids = new HashSet<>();
    HashSet<String> downloadingUuids = new HashSet<>();
    HashMap<String, String> uploadPaths = new HashMap<>();
    SyncPresenter repository;

    public static SyncManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void registerUserListener() {
        UserManager.getInstance().addUserChangeListener(new UserChangeListener() {
            @Override
            public void onUserChanged(User newUser) {
                userId = newUser == null ? User.UID_NONE : newUser.id;
                resetForUser(userId);
            }
        });
    }

    private void loadUuidPaths(long uid) {
        List<SyncItem> records = SyncPresenter.loadLocalRecords(uid);
        for (SyncItem record : records) {
            uuidToPath.put(record.getBookKey(), record.path);
        }
    }

    public boolean uploadBook(String uuid, String sourcePath) {
        // The uploading mark is keyed by the source path and held only while the blocking
        // repository upload runs, so it counts toward countActiveSyncs during that time.
        uploadPaths.put(sourcePath, uuid);
        uploadingUuids.add(sourcePath);
        boolean success = repository.uploadBook(uuid, sourcePath);
        uploadingUuids.remove(sourcePath);
        // The book key is bound to the path only after a successful upload.
        if (success) {
            uuidToPath.put(uuid, sourcePath);
        }
        return success;
    }

    public List<SyncItem> fetchRemoteRecords() {
        syncRecords = repository.buildSyncItems();
        return syncRecords;
    }

    public List<SyncItem> getCachedRecords() {
        return repository.collectUploadItems();
    }

    public void syncShelfRecords(List<BookShelfRecord> records, long userId) {
        List<SyncItem> saved = SyncPresenter.loadLocalRecords(userId);
        for (BookShelfRecord shelfBook : records) {
            //drop the local records of the given shelf books
            for (int i = saved.size() - 1; i >= 0; i--) {
                SyncItem syncRecord = saved.get(i);
                if (TextUtils.equals(syncRecord.path, shelfBook.path)) {
                    uuidToPath.remove(syncRecord.getBookKey());
                    saved.remove(i);
                }
            }
        }
        // The pruned list is written back for the same user it was loaded for.
        repository.saveLocalRecords(saved, userId);
    }

    public void uploadReadPosition(String bookKey, ReadPosition readPosition) {
        repository.uploadReadPosition(bookKey, readPosition);
    }

    public void saveReadPosition(String bookKey, ReadPosition readPosition) {
        repository.uploadReadPositionAsync(bookKey, readPosition);
    }

    public void startDownloads(ArrayList<ItemSyncDownloadData> items, SyncPresenter.DownloadCallback callback) {
        for (ItemSyncDownloadData item : items) {
            downloadingUuids.add(item.mSyncRecord.getBookKey());
        }
        repository.downloadItems(items, callback);
    }

    public static boolean isFileReady(File bookFile) {
        return bookFile.exists() && bookFile.canRead();
    }

    public boolean isDownloading(String uuid) {
        // A linear scan with TextUtils.equals, which also treats two nulls as equal.
        for (String item : downloadingUuids) {
            if (TextUtils.equals(uuid, item)) {
                return true;
            }
        }
        return false;
    }

    public boolean needsSync(String path) {
        File bookFile = new File(path);
        return isTooLarge(bookFile);
    }

    public boolean isTooLarge(File bookFile) {
        // The configured threshold is in megabytes and defaults to 10, giving 10 × 1024 × 1024 =
        // 10,485,760 bytes. A file that is missing or unreadable also counts as too large.
        long limit = Config.SYNC_SIZE_THRESHOLD.getIntValue(10) * 1024L * 1024L;
        return !isFileReady(bookFile) || bookFile.length() > limit;
    }

    public boolean isSyncLimitReached() {
        // True at three or more, counting uploads in progress plus the remote books stored for the
        // current user.
        return countActiveSyncs() > 2;
    }

    private int countActiveSyncs() {
        int uploadCount = uploadingUuids.size();
        int remoteAmount = repository.loadRemoteBooks(userId).size();
        return uploadCount + remoteAmount;
    }

    public boolean isUploading(String uuid) {
        return uploadingUuids.contains(uuid);
    }

    public boolean hasRemoteCopy(String uuid) {
        return repository.containsLocalRecord(uuid, userId);
    }


    public boolean deleteBook(String key, long userId) {
        // Local records, the stored remote entry and the path mapping are removed only after the
        // server reports success.
        boolean success = SyncApiWrapper.deleteBook(key);
        if (success) {
            deleteLocalRecord(key, userId);
            repository.removeRemoteBook(key, userId);
            uuidToPath.remove(key);
        }
        return success;
    }

    public void deleteLocalRecord(String uuid, long userId) {
        repository.removeLocalRecord(uuid, userId);
    }

    /**
     * 绑定uuid和path, 保存在本地
     */
    public void bindBookUuid(String uuid, String path, long userId) {
        repository.addLocalRecord(uuid, path, userId);
    }

    /**
     * 下载成功时的回调
     *
     * @param path 本地的绝对路径
     * @param uuid uuid
     */
    void onDownloadSuccess(final String path, final String uuid) {
        Logger.d("SyncManager", "onDownloadSuccess: uuid: " + uuid + " path: " + path);
        // The downloading mark is cleared first, so isDownloading is false for this key from here
        // on.
        downloadingUuids.remove(uuid);
        uuidToPath.put(uuid, path);
        bindBookUuid(uuid, path, userId);
        // The shelf title is the file name without its last extension. For "/books/a.b.txt" this
        // gives "a.b". A name such as ".txt" keeps its leading dot because the dot must come after
        // position 0.
        String bookName = path.substring(path.lastIndexOf("/") + 1);
        if (bookName.lastIndexOf(".") > 0) {
            bookName = bookName.substring(0, bookName.lastIndexOf("."));
        }
        BookShelfRecord record = new BookShelfRecord(0, bookName, path, "", 0, 0);
        // The shelf entry goes to the user UserManager reports now, while the key binding above
        // uses the cached userId field.
        BookShelfManager.getInstance().addRecord(record, UserManager.getInstance().getUserId());
        // The reading position is copied from the matching remote record into a local
        // ReadingRecord. The server's wordIndex becomes elementIndex, and only the first match is
        // used.
        for (SyncItem item : syncRecords) {
            if (TextUtils.equals(item.getBookKey(), uuid)) {
                SyncBook syncBook = item.syncBook;
                ReadingRecord readingRecord = new ReadingRecord();
                readingRecord.uid = userId;
                readingRecord.path = path;
                readingRecord.chapterId = syncBook.chapterId;
                readingRecord.paragraphIndex = syncBook.paragraphIndex;
                readingRecord.charIndex = syncBook.charIndex;
                readingRecord.elementIndex = syncBook.wordIndex;
                ReadingRecordManager.getInstance().updateRecord(readingRecord);
                break;
            }
        }
        ToastUtil.showShort("下载完成: " + bookName);
    }

    /**
     * 下载失败时的回调
     *  @param bookPath 执行下载的路径
     * @param bookName 书名
     * @param uuid     远程id
     */
    void onDownloadFail(String bookPath, String bookName, String uuid) {
        Logger.d("SyncManager", "downloadFail() called with: bookPath = [" + bookPath + "], bookName = [" + bookName + "], uuid = [" + uuid + "]");
        downloadingUuids.remove(uuid);
        ToastUtil.showShort("下载失败: " + bookName);
    }

    /**
     * Clears every in-memory collection but does not touch persisted records.
     */
    public void clearState() {
        uuidToPath.clear();
        syncRecords.clear();
        uploadingUuids.clear();
        downloadingUuids.clear();
        uploadPaths.clear();
    }

    public void resetForUser(long userId) {
        clearState();
        loadUuidPaths(userId);
    }

    public void init() {
        registerUserListener();
        // The repository is created before the background load so that loadUuidPaths can use it.
        repository = new SyncPresenter(AppUtils.getContext());
        // An empty Observable completes at once, so doOnComplete runs loadCurrentUser once on an
        // io thread.
        Observable.empty()
                .subscribeOn(Schedulers.io())
                .doOnComplete(() -> loadCurrentUser())
                .subscribe();
    }

    private void loadCurrentUser() throws Exception {
        userId = UserManager.getInstance().getUserId();
        loadUuidPaths(userId);
    }

    public void refreshAsync(long userId) {
        // Same empty-Observable pattern: the remote fetch for the given user runs on an io thread,
        // and this method returns immediately.
        Observable.empty()
                .subscribeOn(Schedulers.io())
                .doOnComplete(() -> syncRemoteForUser(userId))
                .subscribe();
    }

    private void syncRemoteForUser(long userId) throws Exception {
        repository.fetchRemoteBooks(userId);
    }

    /**
     * The holder class is loaded only on the first getInstance call, which creates the single
     * instance lazily under the JVM's class-initialization guarantees.
     */
    private static class SingletonHolder {
        private static final SyncManager INSTANCE = new SyncManager();
    }
}
