/*
 * Singleton that reads and writes reading_record rows through ReadingRecordDao. updateRecord and
 * deleteRecord queue their work on the RxJava io scheduler and return at once; the other public
 * methods run their queries on the caller's thread. Lookups key on (uid, bookId, path), and a
 * missing row is rebuilt from the user's bookshelf entry. syncRecord moves rows stored under uid
 * -1 to a logged-in user.
 */
package com.lanrera.zxbook.reader.record;

import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.common.db.AppDatabase;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.model.text.BaseOnlineBook;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.EmptySubscriber;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ReadingRecordManager {

    /**
     * Created eagerly at class load, so the DAO is fetched from AppDatabase the first time the
     * class is used.
     */
    private static final ReadingRecordManager instance = new ReadingRecordManager();

    public static ReadingRecordManager getInstance() {
        return instance;
    }

    private ReadingRecordDao dao;

    private ReadingRecordManager() {
        dao = AppDatabase.getInstance().getReaderDao();
    }

    public void updateRecord(final ReadingRecord record) {
        Logger.d("updateReadingRecord: " + record);
        Single.just(record)
                .doOnSuccess(new Consumer<ReadingRecord>() {
                    @Override
                    public void accept(ReadingRecord record) throws Exception {
                        saveOrUpdate(record);
                    }

                    // Upsert by (uid, bookId, path): copying old.id into the caller's record makes
                    // the update's WHERE _id match the existing row. With no match, the record is
                    // inserted with whatever id it carries, and an id of 0 gives a new row.
                    private void saveOrUpdate(ReadingRecord record) throws Exception {
                        ReadingRecord old = dao.find(record.uid, record.bookId, record.path);
                        if (old == null) {
                            dao.insert(record);
                        } else {
                            record.id = old.id;
                            dao.update(record);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new EmptySubscriber<>());
    }

    public void deleteRecord(ReadingRecord record) {
        Logger.d("deleteReadingRecord: " + record);
        // The record is logged before this check, so a null record is logged and then ignored.
        if (record == null) {
            return;
        }
        Single.just(record)
                .doOnSuccess(r -> deleteInDb(r))
                .subscribeOn(Schedulers.io())
                .subscribe(new EmptySubscriber<>());
    }

    private void deleteInDb(ReadingRecord r) throws Exception {
        dao.delete(r);
    }

    /**
     * 获取用户阅读记录，若为空则从书架里取
     */
    public ReadingRecord getRecord(long uid, Book2 book) {
        // Same key derivation as ReadingRecord.create: bookId 0 and path "" when the book is not
        // of that type.
        long bookId = 0;
        String path = "";
        if (book instanceof BaseOnlineBook) {
            BaseOnlineBook onlineBook = (BaseOnlineBook) book;
            bookId = onlineBook.getBookId();
        }
        if (book instanceof LocalBook) {
            LocalBook localBook = (LocalBook) book;
            path = localBook.getBookFilePath();
        }
        return findRecord(uid, bookId, path);
    }

    /**
     * Checks the database first and falls back to the bookshelf; returns null only when neither
     * has the book.
     */
    public ReadingRecord findRecord(long userId, long bookId, String path) {
        ReadingRecord record = getRecordFromDb(userId, bookId, path);
        if (record == null) {
            record = createRecordFromShelf(userId, bookId, path);
        }
        return record;
    }

    public ReadingRecord getRecordFromDb(long uid, long bookId, String path) {
        ReadingRecord record = dao.find(uid, bookId, path);
        Logger.d("getReadingRecordFromDB: " + record);
        return record;
    }

    public ReadingRecord createRecordFromShelf(long userId, long bookId, String path) {
        BookShelfRecord shelfRecord = BookShelfManager.getInstance().findRecord(bookId, path, userId);
        if (shelfRecord == null) {
            return null;
        }
        ReadingRecord record = new ReadingRecord();
        record.uid = userId;
        record.bookId = bookId;
        record.path = path;
        // A shelf chapterId of 0 is stored as -1; any other value is copied as is. The shelf's
        // wordIndex fills elementIndex.
        record.chapterId = shelfRecord.chapterId == 0 ? -1 : shelfRecord.chapterId;
        record.paragraphIndex = shelfRecord.paragraphIndex;
        record.elementIndex = shelfRecord.wordIndex;
        record.charIndex = shelfRecord.charIndex;

        // Re-reading after the insert returns the row with its generated _id, so a later update or
        // delete can match it by id.
        dao.insert(record);
        ReadingRecord newRecord = dao.find(userId, bookId, path);
        Logger.d("getReadingRecordFromBookShelf: " + newRecord);
        return newRecord;
    }

    public long getLatestChapterIdx(long uid, long bookId, String path) {
        ReadingRecord record = getRecordFromDb(uid, bookId, path);
        // No stored record gives 0, the same value as a stored record whose inBookIndex is 0.
        if (record == null) {
            return 0;
        }
        return record.inBookIndex;
    }

    public boolean hasRecord(long uid, long bookId, String path) {
        ReadingRecord record = getRecordFromDb(uid, bookId, path);
        if (record == null) {
            return false;
        }
        return true;
    }

    /**
     * 同步阅读记录
     */
    public void syncRecord(long uid) {
        // uid -1 holds records saved while not logged in; with none, there is nothing to merge.
        List<ReadingRecord> noLoginRecords = dao.findAllByUid(-1);//未登陆状态
        Logger.d("syncRecord: uid = " + uid + ", noLoginRecords = " + noLoginRecords);
        if (noLoginRecords == null || noLoginRecords.isEmpty()) {
            return;
        }
        List<ReadingRecord> loginRecords = dao.findAllByUid(uid);//已登录状态
        Logger.d("syncRecord: uid = " + uid + ", loginRecords = " + loginRecords);
        List<ReadingRecord> syncRecords = new ArrayList<ReadingRecord>();
        // For the same bookId and path, the logged-in user's row wins. Other guest rows take the
        // new uid in memory, and updateAll saves them by matching their unchanged _id.
        for (ReadingRecord record : noLoginRecords) {//同一本书已有登录记录时以登录记录为准
            if (!containsRecord(loginRecords, record)) {
                record.uid = uid;
                syncRecords.add(record);
            }
        }
        Logger.d("syncRecord: uid = " + uid + ", syncRecords = " + syncRecords);
        dao.updateAll(syncRecords);
        // ReadingRecord does not override equals, so removeAll drops exactly the moved objects by
        // identity. What remains are guest rows that clash with a login row, and those are
        // deleted.
        noLoginRecords.removeAll(syncRecords);
        Logger.d("remove conflict records: " + noLoginRecords);
        if (noLoginRecords.isEmpty()) {
            return;
        }
        dao.deleteAll(noLoginRecords);
    }

    private boolean containsRecord(List<ReadingRecord> records, ReadingRecord record) {
        if (records == null || records.isEmpty()) {
            return false;
        }

        for (ReadingRecord r : records) {
            // TextUtils.equals treats two null paths as equal, so rows with null paths still match
            // here.
            if (r.bookId == record.bookId && TextUtils.equals(r.path, record.path)) {
                return true;
            }
        }
        return false;
    }
}
