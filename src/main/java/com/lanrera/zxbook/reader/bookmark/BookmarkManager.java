/*
 * Keeps bookmarks in the app database through BookmarkDao and tells registered listeners when they
 * change. Save and delete requests run on an io thread and, after a change in storage, post
 * onDataChanged to every listener on the UI thread; the find methods and syncRecords run
 * synchronously on the caller's thread. syncRecords reassigns bookmarks saved under uid -1 to a
 * user. The syncing and initialized flags are only stored here, for callers to set and read.
 */
package com.lanrera.zxbook.reader.bookmark;

import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.common.db.AppDatabase;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.utils.EmptySubscriber;
import com.lanrera.zxbook.utils.ThreadUtils;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BookmarkManager {
    /**
     * Created eagerly when the class loads, so the dao is fetched from AppDatabase the first time
     * the class is used.
     */
    private static final BookmarkManager INSTANCE = new BookmarkManager();

    public static BookmarkManager getInstance() {
        return INSTANCE;
    }

    private BookmarkDao dao;
    /**
     * A set, so adding the same listener twice registers it once; it is iterated on the UI thread
     * in notifyListeners.
     */
    private Set<BookmarkChangeListener> listeners = new HashSet<>();
    private boolean syncing;
    private boolean initialized;

    public boolean isSyncing() {
        return syncing;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    private BookmarkManager() {
        dao = AppDatabase.getInstance().getBookmarkDao();
    }

    public interface BookmarkChangeListener {
        void onDataChanged();
    }

    public void addListener(BookmarkChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BookmarkChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Posts to the UI thread so listeners such as BookmarkFragment can touch views even though
     * changes happen on io threads.
     */
    private void notifyListeners() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (BookmarkChangeListener listener : listeners) {
                    listener.onDataChanged();
                }
            }
        });
    }

    /**
     * Saves a bookmark on the io thread and notifies the listeners.
     */
    public void saveBookmark(long userId, Book2 book, ReadPosition readPosition, String chapterName, String bookmarkText, String progress) {
        // just(true) only triggers the work; the method returns before the insert runs, and no
        // result or error reaches the caller.
        Single.just(true)
                .doOnSuccess(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        saveRecord((Boolean) o);
                    }

                    public void saveRecord(Boolean aBoolean) throws Exception {
                        BookmarkRecord record = new BookmarkRecord();
                        record.uid = userId;
                        record.bookId = book.getBookId();
                        record.path = book.getBookFilePath();
                        record.chapterId = readPosition.chapterId;
                        record.paragraphIndex = readPosition.paragraphIndex;
                        record.elementIndex = readPosition.elementIndex;
                        record.charIndex = readPosition.charIndex;
                        record.bookmarkText = bookmarkText;
                        record.progress = progress;
                        record.chapterName = chapterName;
                        // Stamped at insert time; the list later shows it as the bookmark date.
                        record.saveTime = System.currentTimeMillis();
                        dao.insert(record);
                        notifyListeners();
                    }
                }).subscribeOn(Schedulers.io())
                .subscribe(new EmptySubscriber());
    }

    public void deleteBookmark(long userId, long bookId, String path, ReadPosition readPosition) {
        Single.just(true)
                .doOnSuccess(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        deleteRecord((Boolean) o);
                    }

                    public void deleteRecord(Boolean aBoolean) throws Exception {
                        // The record is found by exact position first; when none matches, nothing
                        // is deleted and no listener is notified.
                        BookmarkRecord bookmark = findBookmark(userId, bookId, path, readPosition);
                        if (bookmark != null) {
                            dao.delete(bookmark);
                            notifyListeners();
                        }
                    }
                }).subscribeOn(Schedulers.io())
                .subscribe(new EmptySubscriber());
    }

    public void deleteBookmarks(long userId, long bookId, String path) {
        Single.just(true)
                .doOnSuccess(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        deleteRecords((Boolean) o);
                    }

                    public void deleteRecords(Boolean aBoolean) throws Exception {
                        // Removes every record of this user, book and path; an empty result skips
                        // both the delete and the notification.
                        List<BookmarkRecord> bookmarkRecords = dao.findRecords(userId, bookId, path);
                        if (!bookmarkRecords.isEmpty()) {
                            dao.deleteAll(bookmarkRecords);
                            notifyListeners();
                        }
                    }
                }).subscribeOn(Schedulers.io())
                .subscribe(new EmptySubscriber());
    }

    /**
     * readPosition must be non-null; its four position fields plus user, book and path select the
     * record.
     */
    public BookmarkRecord findBookmark(long userId, long bookId, String path, ReadPosition readPosition) {
        return dao.findBookmark(userId, bookId, path,
                readPosition.chapterId, readPosition.paragraphIndex, readPosition.elementIndex, readPosition.charIndex);
    }

    public List<BookmarkRecord> findBookmarks(long userId, long bookId, String path) {
        return dao.findRecords(userId, bookId, path);
    }

    /**
     * Moves the bookmarks saved without login (uid -1) to the given user,
     * dropping those the user already has.
     *
     * @param userId
     */
    public void syncRecords(long userId) {
        // Records saved without login carry uid -1, so they are the only candidates for moving.
        List<BookmarkRecord> localRecords = dao.findRecordsByUid(-1L);
        Logger.d("syncRecord: uid = " + userId + ", noLoginRecords = " + localRecords);
        if (localRecords == null || localRecords.isEmpty()) {
            // don't have localRecords , no need to sync.
            return;
        }

        List<BookmarkRecord> userRecords = dao.findRecordsByUid(userId);
        Logger.d("syncRecord: uid = " + userId + ", loginRecords = " + userRecords);
        List<BookmarkRecord> syncRecords = new ArrayList<>();
        for (BookmarkRecord record : localRecords) {
            // Example: local records A and B, and the user already has a record at A's position. B
            // gets the user's uid and goes into syncRecords; A stays behind.
            if (!containsRecord(userRecords, record)) {
                record.uid = userId;
                syncRecords.add(record);
            }
        }
        Logger.d("syncRecord: uid = " + userId + ", syncRecords = " + syncRecords);
        dao.insertAll(syncRecords);
        // removeAll relies on equals, which BookmarkRecord does not override, so it drops exactly
        // the objects moved into syncRecords; what remains (A in the example) duplicates the
        // user's data and is deleted.
        localRecords.removeAll(syncRecords);
        Logger.d("remove conflict records: " + localRecords);
        if (localRecords.isEmpty()) {
            return;
        }
        // Unlike the save and delete methods, syncing notifies no listener.
        dao.deleteAll(localRecords);
    }

    /**
     * Two records match when path (compared null-safely by TextUtils.equals), book id and all four
     * position fields agree; uid, texts and saveTime are ignored. A null or empty user list
     * matches nothing.
     */
    private boolean containsRecord(List<BookmarkRecord> userRecords, BookmarkRecord localRecord) {
        if (userRecords == null || userRecords.isEmpty()) {
            return false;
        }
        for (BookmarkRecord record : userRecords) {
            if (TextUtils.equals(record.path, localRecord.path)
                    && record.bookId == localRecord.bookId
                    && record.paragraphIndex == localRecord.paragraphIndex
                    && record.chapterId == localRecord.chapterId
                    && record.elementIndex == localRecord.elementIndex
                    && record.charIndex == localRecord.charIndex) {
                return true;
            }
        }
        return false;
    }

}
