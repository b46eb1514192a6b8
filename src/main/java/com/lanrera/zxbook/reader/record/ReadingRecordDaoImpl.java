/*
 * Implements ReadingRecordDao directly on a RoomDatabase. The constructor builds three statement
 * adapters whose bind methods fill SQL placeholders from a ReadingRecord in fixed column order.
 * Each write method wraps its adapter call in a transaction. The two queries bind their arguments
 * into a pooled RoomSQLiteQuery, map cursor columns back onto new ReadingRecord objects, and
 * release cursor and statement in finally.
 */
package com.lanrera.zxbook.reader.record;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ReadingRecordDaoImpl implements ReadingRecordDao {
    /**
     * All three adapters and both queries go through this one database handle.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfReadingRecord;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfReadingRecord;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfReadingRecord;

    public ReadingRecordDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Insert adapter: bind fills placeholders 1 to 10 in the order of the column list in
        // createQuery, so adding a column means changing both together.
        this.__insertionAdapterOfReadingRecord = new EntityInsertionAdapter<ReadingRecord>(__db) {
            @Override
            @SuppressWarnings("deprecation")
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so SQLite generates a new _id; a
                // nonzero id such as 5 replaces the existing row 5, or inserts a row with that id.
                return "INSERT OR REPLACE INTO `reading_record`(`_id`,`uid`,`bookId`,`path`,`chapterId`,`chapterName`,`paragraphIndex`,`elementIndex`,`charIndex`,`latestChapterIdx`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ReadingRecord value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.uid);
                stmt.bindLong(3, value.bookId);
                // Strings bind NULL explicitly when null; the primitive fields need no such check.
                if (value.path == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.path);
                }
                stmt.bindLong(5, value.chapterId);
                if (value.chapterName == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.chapterName);
                }
                stmt.bindLong(7, value.paragraphIndex);
                stmt.bindLong(8, value.elementIndex);
                stmt.bindLong(9, value.charIndex);
                stmt.bindLong(10, value.inBookIndex);
            }
        };
        // Delete adapter: only the id is bound, so every other field of the passed record is
        // ignored, and an id of 0 or one not in the table deletes nothing.
        this.__deletionAdapterOfReadingRecord = new EntityDeletionOrUpdateAdapter<ReadingRecord>(__db) {
            @Override
            @SuppressWarnings("deprecation")
            public String createQuery() {
                return "DELETE FROM `reading_record` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ReadingRecord value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__updateAdapterOfReadingRecord = new EntityDeletionOrUpdateAdapter<ReadingRecord>(__db) {
            @Override
            @SuppressWarnings("deprecation")
            public String createQuery() {
                // OR ABORT makes a constraint violation abort the statement; an id that matches no
                // row updates nothing and raises no error.
                return "UPDATE OR ABORT `reading_record` SET `_id` = ?,`uid` = ?,`bookId` = ?,`path` = ?,`chapterId` = ?,`chapterName` = ?,`paragraphIndex` = ?,`elementIndex` = ?,`charIndex` = ?,`latestChapterIdx` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ReadingRecord value) {
                // Placeholder 1 rewrites _id with the same value that placeholder 11 uses in the
                // WHERE clause, so the row keeps its key.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.uid);
                stmt.bindLong(3, value.bookId);
                if (value.path == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.path);
                }
                stmt.bindLong(5, value.chapterId);
                if (value.chapterName == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.chapterName);
                }
                stmt.bindLong(7, value.paragraphIndex);
                stmt.bindLong(8, value.elementIndex);
                stmt.bindLong(9, value.charIndex);
                stmt.bindLong(10, value.inBookIndex);
                stmt.bindLong(11, value.id);
            }
        };
    }

    @Override
    public void insert(ReadingRecord readingRecord) {
        // The transaction makes the write all-or-nothing: setTransactionSuccessful is reached only
        // if the adapter call returns. endTransaction in finally then commits, or rolls back when
        // an exception escapes.
        __db.beginTransaction();
        try {
            __insertionAdapterOfReadingRecord.insert(readingRecord);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(ReadingRecord record) {
        __db.beginTransaction();
        try {
            // handle runs the delete for one record; the count of affected rows it returns is
            // discarded.
            __deletionAdapterOfReadingRecord.handle(record);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll(List<ReadingRecord> records) {
        __db.beginTransaction();
        try {
            // handleMultiple runs the delete for each list element inside this one transaction, so
            // a failure on any element rolls back the whole batch.
            __deletionAdapterOfReadingRecord.handleMultiple(records);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(ReadingRecord readingRecord) {
        __db.beginTransaction();
        try {
            __updateAdapterOfReadingRecord.handle(readingRecord);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateAll(List<ReadingRecord> records) {
        __db.beginTransaction();
        try {
            // ReadingRecordManager.syncRecord uses this to reassign many rows to a user in one
            // transaction.
            __updateAdapterOfReadingRecord.handleMultiple(records);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public ReadingRecord find(long uid, long bookId, String path) {
        // Same SQL as the @Query on the interface, with the named parameters replaced by ? in the
        // order uid, bookId, path.
        final String _sql = "SELECT * FROM reading_record WHERE uid = ? AND bookId = ? AND path = ? LIMIT 1";
        // acquire takes a pooled statement sized for 3 arguments; release in finally hands it
        // back.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);
        _argIndex = 2;
        _statement.bindLong(_argIndex, bookId);
        _argIndex = 3;
        // A null path binds NULL, and path = NULL is never true in SQL, so the query then returns
        // no row and find gives null.
        if (path == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, path);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, before
            // any row is read; latestChapterIdx is the column name of the inBookIndex field.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
            final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
            final int _cursorIndexOfChapterName = _cursor.getColumnIndexOrThrow("chapterName");
            final int _cursorIndexOfParagraphIndex = _cursor.getColumnIndexOrThrow("paragraphIndex");
            final int _cursorIndexOfElementIndex = _cursor.getColumnIndexOrThrow("elementIndex");
            final int _cursorIndexOfCharIndex = _cursor.getColumnIndexOrThrow("charIndex");

            final int _cursorIndexOfInBookIndex = _cursor.getColumnIndexOrThrow("latestChapterIdx");

            final ReadingRecord _result;
            // LIMIT 1 means at most one row comes back; an empty cursor yields null rather than an
            // empty record.
            if(_cursor.moveToFirst()) {
                _result = new ReadingRecord();
                _result.id = _cursor.getLong(_cursorIndexOfId);
                _result.uid = _cursor.getLong(_cursorIndexOfUid);
                _result.bookId = _cursor.getLong(_cursorIndexOfBookId);
                // getString returns null for a NULL column, so path and chapterName may come back
                // null.
                _result.path = _cursor.getString(_cursorIndexOfPath);
                _result.chapterId = _cursor.getLong(_cursorIndexOfChapterId);
                _result.chapterName = _cursor.getString(_cursorIndexOfChapterName);
                _result.paragraphIndex = _cursor.getInt(_cursorIndexOfParagraphIndex);
                _result.elementIndex = _cursor.getInt(_cursorIndexOfElementIndex);
                _result.charIndex = _cursor.getInt(_cursorIndexOfCharIndex);
                _result.inBookIndex = _cursor.getLong(_cursorIndexOfInBookIndex);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the statement goes back to the pool, on both the return
            // path and the exception path.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ReadingRecord> findAllByUid(long uid) {
        final String _sql = "SELECT * FROM reading_record WHERE uid = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
            final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
            final int _cursorIndexOfChapterName = _cursor.getColumnIndexOrThrow("chapterName");
            final int _cursorIndexOfParagraphIndex = _cursor.getColumnIndexOrThrow("paragraphIndex");
            final int _cursorIndexOfElementIndex = _cursor.getColumnIndexOrThrow("elementIndex");
            final int _cursorIndexOfCharIndex = _cursor.getColumnIndexOrThrow("charIndex");

            final int _cursorIndexOfInBookIndex = _cursor.getColumnIndexOrThrow("latestChapterIdx");

            // The list is pre-sized with the row count; no matching rows gives an empty list, not
            // null.
            final List<ReadingRecord> _result = new ArrayList<ReadingRecord>(_cursor.getCount());
            // moveToNext starts from before the first row, so the loop visits each row once in
            // cursor order.
            while(_cursor.moveToNext()) {
                final ReadingRecord _item;
                _item = new ReadingRecord();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.uid = _cursor.getLong(_cursorIndexOfUid);
                _item.bookId = _cursor.getLong(_cursorIndexOfBookId);
                _item.path = _cursor.getString(_cursorIndexOfPath);
                _item.chapterId = _cursor.getLong(_cursorIndexOfChapterId);
                _item.chapterName = _cursor.getString(_cursorIndexOfChapterName);
                _item.paragraphIndex = _cursor.getInt(_cursorIndexOfParagraphIndex);
                _item.elementIndex = _cursor.getInt(_cursorIndexOfElementIndex);
                _item.charIndex = _cursor.getInt(_cursorIndexOfCharIndex);
                _item.inBookIndex = _cursor.getLong(_cursorIndexOfInBookIndex);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
