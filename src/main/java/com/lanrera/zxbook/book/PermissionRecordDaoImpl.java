package com.lanrera.zxbook.book;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-style implementation over the permission_record table (key uid, bookId, chapterId).
 */
public class PermissionRecordDaoImpl implements PermissionRecordDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<PermissionRecord> __insertionAdapterOfPermissionRecord;
    private final EntityDeletionOrUpdateAdapter<PermissionRecord> __deletionAdapterOfPermissionRecord;

    public PermissionRecordDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPermissionRecord = new EntityInsertionAdapter<PermissionRecord>(__db) {
            public String createQuery() {
                return "INSERT OR REPLACE INTO `permission_record`(`uid`,`bookId`,`chapterId`) VALUES (?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, PermissionRecord value) {
                stmt.bindLong(1, value.uid);
                stmt.bindLong(2, value.bookId);
                stmt.bindLong(3, value.chapterId);
            }
        };
        this.__deletionAdapterOfPermissionRecord = new EntityDeletionOrUpdateAdapter<PermissionRecord>(__db) {
            public String createQuery() {
                return "DELETE FROM `permission_record` WHERE `uid` = ? AND `bookId` = ? AND `chapterId` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, PermissionRecord value) {
                stmt.bindLong(1, value.uid);
                stmt.bindLong(2, value.bookId);
                stmt.bindLong(3, value.chapterId);
            }
        };
    }

    public void insert(PermissionRecord record) {
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfPermissionRecord.insert(record);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    public void delete(PermissionRecord record) {
        this.__db.beginTransaction();
        try {
            this.__deletionAdapterOfPermissionRecord.handle(record);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    public void deleteAll(List<PermissionRecord> records) {
        this.__db.beginTransaction();
        try {
            this.__deletionAdapterOfPermissionRecord.handleMultiple(records);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    public PermissionRecord findRecord(long uid, long bookId, long chapterId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "select * from permission_record where uid = ? and bookId = ? and chapterId = ?", 3);
        _statement.bindLong(1, uid);
        _statement.bindLong(2, bookId);
        _statement.bindLong(3, chapterId);
        List<PermissionRecord> result = query(_statement);
        return result.isEmpty() ? null : result.get(0);
    }

    public List<Long> findChapterIds(long uid, long bookId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "select * from permission_record where uid = ? and bookId = ?", 2);
        _statement.bindLong(1, uid);
        _statement.bindLong(2, bookId);
        List<Long> ids = new ArrayList<>();
        for (PermissionRecord record : query(_statement)) {
            ids.add(record.chapterId);
        }
        return ids;
    }

    public List<PermissionRecord> findByBookId(long bookId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "select * from permission_record where bookId = ?", 1);
        _statement.bindLong(1, bookId);
        return query(_statement);
    }

    private List<PermissionRecord> query(RoomSQLiteQuery _statement) {
        final Cursor _cursor = this.__db.query(_statement);
        try {
            int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
            List<PermissionRecord> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                PermissionRecord _item = new PermissionRecord();
                _item.uid = _cursor.getLong(_cursorIndexOfUid);
                _item.bookId = _cursor.getLong(_cursorIndexOfBookId);
                _item.chapterId = _cursor.getLong(_cursorIndexOfChapterId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
