/*
 * Room DAO over permission_record. The constructor builds two Room adapters, and every insert and
 * delete reuses them, each inside its own transaction. Each of the three queries acquires a pooled
 * RoomSQLiteQuery, binds its ids, reads a Cursor and releases both in finally. findRecord and
 * findByBookId share queryRecords to turn rows into PermissionRecord objects, while findChapterIds
 * reads its single column directly. Every call runs on the caller's thread against the given
 * RoomDatabase.
 */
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
 * The adapter fields below are raw types, so the insert and handle calls on them are unchecked;
 * this suppression covers those calls.
 */
@SuppressWarnings("unchecked")
public class PermissionRecordDaoImpl implements PermissionRecordDao {
    /**
     * Used for transactions and queries; the two adapters are also bound to it.
     */
    private final RoomDatabase database;
    /**
     * Compiles its statement once and reuses it for every insert.
     */
    private final EntityInsertionAdapter insertionAdapter;
    /**
     * Used only for deletion, never for updates.
     */
    private final EntityDeletionOrUpdateAdapter deletionAdapter;

    public PermissionRecordDaoImpl(RoomDatabase database) {
        this.database = database;
        // INSERT OR REPLACE: a row that clashes with an existing one on a unique key replaces it
        // instead of raising a constraint error.
        this.insertionAdapter = new EntityInsertionAdapter<PermissionRecord>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `permission_record`(`uid`,`bookId`,`chapterId`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PermissionRecord value) {
                stmt.bindLong(1, value.uid);
                stmt.bindLong(2, value.bookId);
                stmt.bindLong(3, value.chapterId);
            }
        };
        // The delete matches all three columns, so a record removes only that exact
        // uid/book/chapter row.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<PermissionRecord>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `permission_record` WHERE `uid` = ? AND `bookId` = ? AND `chapterId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PermissionRecord value) {
                stmt.bindLong(1, value.uid);
                stmt.bindLong(2, value.bookId);
                stmt.bindLong(3, value.chapterId);
            }
        };
    }

    @Override
    public void insert(PermissionRecord record) {
        // If insert throws, setTransactionSuccessful is skipped, so endTransaction in finally
        // rolls back; the exception still reaches the caller.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(record);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void delete(PermissionRecord record) {
        this.database.beginTransaction();
        try {
            // handle returns a row count that is dropped here, so deleting a row that does not
            // exist is silent.
            this.deletionAdapter.handle(record);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteAll(List<PermissionRecord> records) {
        this.database.beginTransaction();
        try {
            // All records run through one statement inside one transaction: if any delete throws,
            // none is committed. An empty list commits nothing.
            this.deletionAdapter.handleMultiple(records);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public PermissionRecord findRecord(long uid, long bookId, long chapterId) {
        final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM permission_record WHERE uid = ? AND bookId = ? AND chapterId = ?", 3);
        _sql.bindLong(1, uid);
        _sql.bindLong(2, bookId);
        _sql.bindLong(3, chapterId);
        List<PermissionRecord> records = queryRecords(_sql);
        // No row gives null, not an exception. If several rows match the triple, the first one the
        // cursor returns wins.
        return records.isEmpty() ? null : records.get(0);
    }

    @Override
    public List<Long> findChapterIds(long uid, long bookId) {
        final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT chapterId FROM permission_record WHERE uid = ? AND bookId = ?", 2);
        _sql.bindLong(1, uid);
        _sql.bindLong(2, bookId);
        final Cursor _cursor = this.database.query(_sql);
        try {
            // getCount sizes the list up front to the number of rows.
            final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Index 0 is safe because the query selects chapterId alone.
                _result.add(_cursor.getLong(0));
            }
            return _result;
        } finally {
            // The cursor closes before the query goes back to Room's pool. After release, _sql may
            // be handed to another acquire, so it must not be touched.
            _cursor.close();
            _sql.release();
        }
    }

    @Override
    public List<PermissionRecord> findByBookId(long bookId) {
        final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM permission_record WHERE bookId = ?", 1);
        _sql.bindLong(1, bookId);
        return queryRecords(_sql);
    }

    /**
     * Consumes and releases _sql, so callers must not use it afterwards. Columns are found by
     * name, so any query returning uid, bookId and chapterId works. getColumnIndexOrThrow throws
     * if one is missing, which is why the chapterId-only query reads its own cursor.
     */
    private List<PermissionRecord> queryRecords(RoomSQLiteQuery _sql) {
        final Cursor _cursor = this.database.query(_sql);
        try {
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
            final List<PermissionRecord> _result = new ArrayList<PermissionRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PermissionRecord _item = new PermissionRecord();
                _item.uid = _cursor.getLong(_cursorIndexOfUid);
                _item.bookId = _cursor.getLong(_cursorIndexOfBookId);
                _item.chapterId = _cursor.getLong(_cursorIndexOfChapterId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _sql.release();
        }
    }
}
