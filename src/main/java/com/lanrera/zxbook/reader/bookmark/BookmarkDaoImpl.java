/*
 * Stores and reads bookmark rows in the bookmark_record table of a Room database. The constructor
 * builds three statement adapters, each pairing an SQL text with a bind method that copies
 * BookmarkRecord fields into numbered placeholders. The write methods run those adapters inside a
 * database transaction, so a multi-row call either commits every row or none. The query methods
 * bind their arguments into a pooled RoomSQLiteQuery, map each cursor row back into a new
 * BookmarkRecord field by field, and always close the cursor and release the query afterwards.
 */
package com.lanrera.zxbook.reader.bookmark;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter fields are declared with raw types, so the unchecked warnings from passing
 * BookmarkRecord values to them are silenced for the whole class.
 */
@SuppressWarnings("unchecked")
public class BookmarkDaoImpl implements BookmarkDao {
    private final RoomDatabase database;
    /**
     * Built once per DAO and reused by both insert and insertAll, so both share the same
     * replace-on-conflict SQL.
     */
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter deletionAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    /**
     * All three adapters capture the same database, so their statements run on the connection
     * whose transaction the DAO methods open.
     */
    public BookmarkDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<BookmarkRecord>(database) {
            @Override
            public String createQuery() {
                // nullif turns a bound id of 0 into NULL, so a record whose id was never set is
                // written with a NULL _id rather than the literal 0; OR REPLACE makes a row that
                // conflicts on a unique key overwrite the existing row instead of failing.
                return "INSERT OR REPLACE INTO `bookmark_record`(`_id`,`uid`,`bookId`,`path`,`chapterId`,`paragraphIndex`,`elementIndex`,`charIndex`,`saveTime`,`chapterName`,`markText`,`progress`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }
            @Override
            public void bind(SupportSQLiteStatement stmt, BookmarkRecord value) {
                // Placeholder numbers follow the column list in createQuery exactly, so adding or
                // reordering a column requires changing both together.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.uid);
                stmt.bindLong(3, value.bookId);
                // Nullable string fields must go through bindNull, because bindString does not
                // take a null value.
                if (value.path == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.path);
                }
                stmt.bindLong(5, value.chapterId);
                stmt.bindLong(6, value.paragraphIndex);
                stmt.bindLong(7, value.elementIndex);
                stmt.bindLong(8, value.charIndex);
                stmt.bindLong(9, value.saveTime);
                if (value.chapterName == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.chapterName);
                }
                // The Java field bookmarkText is stored in the column named markText; the read
                // paths map it back the same way.
                if (value.bookmarkText == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.bookmarkText);
                }
                if (value.progress == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.progress);
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<BookmarkRecord>(database) {
            @Override
            public String createQuery() {
                // Rows are matched only by _id, so a record whose id was never assigned from the
                // database deletes nothing.
                return "DELETE FROM `bookmark_record` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BookmarkRecord value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<BookmarkRecord>(database) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation fail the statement, and since the
                // exception bypasses setTransactionSuccessful, the enclosing transaction rolls
                // back.
                return "UPDATE OR ABORT `bookmark_record` SET `_id` = ?,`uid` = ?,`bookId` = ?,`path` = ?,`chapterId` = ?,`paragraphIndex` = ?,`elementIndex` = ?,`charIndex` = ?,`saveTime` = ?,`chapterName` = ?,`markText` = ?,`progress` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BookmarkRecord value) {
                // The id is bound twice, here as the new _id value and at placeholder 13 in the
                // WHERE clause; both come from the same field, so the key of the matched row stays
                // unchanged.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.uid);
                stmt.bindLong(3, value.bookId);
                if (value.path == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.path);
                }
                stmt.bindLong(5, value.chapterId);
                stmt.bindLong(6, value.paragraphIndex);
                stmt.bindLong(7, value.elementIndex);
                stmt.bindLong(8, value.charIndex);
                stmt.bindLong(9, value.saveTime);
                if (value.chapterName == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.chapterName);
                }
                if (value.bookmarkText == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.bookmarkText);
                }
                if (value.progress == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.progress);
                }
                stmt.bindLong(13, value.id);
            }
        };
    }
    @Override
    public void insert(BookmarkRecord bookmarkRecord) {
        // Each write follows begin, work, mark successful, end; if the adapter throws,
        // setTransactionSuccessful is skipped and endTransaction in the finally block rolls the
        // change back.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(bookmarkRecord);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
    @Override
    public void delete(BookmarkRecord bookmarkRecord) {
        this.database.beginTransaction();
        try {
            // handle runs the DELETE once for this record, binding only its id.
            this.deletionAdapter.handle(bookmarkRecord);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
    @Override
    public void deleteAll(List<BookmarkRecord> bookmarks) {
        this.database.beginTransaction();
        try {
            // Every record in the list is deleted inside this one transaction, so one failing row
            // undoes the deletions already made for earlier rows.
            this.deletionAdapter.handleMultiple(bookmarks);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
    /**
     * Rows are written through the insertion adapter, which adds records whose _id is not yet
     * stored and replaces the row for records whose _id already exists.
     */
    @Override
    public void insertAll(List<BookmarkRecord> bookmarks) {
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(bookmarks);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
    @Override
    public List<BookmarkRecord> findRecords(long uid, long bookId, String path) {
        // Results come newest first by saveTime. Because the filter uses path = ?, binding a null
        // path compares against NULL, which SQL never treats as equal, so a null path returns an
        // empty list.
        final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM bookmark_record WHERE uid = ? AND bookId = ? AND path = ? ORDER BY saveTime DESC", 3);
        // Placeholder indexes start at 1 and must match the order of the question marks in the SQL
        // text.
        int _argIndex = 1;
        _sql.bindLong(_argIndex, uid);
        _argIndex = 2;
        _sql.bindLong(_argIndex, bookId);
        _argIndex = 3;
        if (path == null) {
            _sql.bindNull(_argIndex);
        } else {
            _sql.bindString(_argIndex, path);
        }

        final Cursor _cursor = this.database.query(_sql);
        try {
            // Column positions are looked up once before the loop; getColumnIndexOrThrow throws if
            // the table lacks a column, so a renamed column fails here rather than on the first
            // row.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
            final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
            final int _cursorIndexOfParagraphIndex = _cursor.getColumnIndexOrThrow("paragraphIndex");
            final int _cursorIndexOfElementIndex = _cursor.getColumnIndexOrThrow("elementIndex");
            final int _cursorIndexOfCharIndex = _cursor.getColumnIndexOrThrow("charIndex");
            final int _cursorIndexOfSaveTime = _cursor.getColumnIndexOrThrow("saveTime");
            final int _cursorIndexOfChapterName = _cursor.getColumnIndexOrThrow("chapterName");
            final int _cursorIndexOfBookmarkText = _cursor.getColumnIndexOrThrow("markText");
            final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
            // The list is pre-sized to the row count; when no row matches, the loop body never
            // runs and an empty list is returned, never null.
            final List<BookmarkRecord> _result = new ArrayList<BookmarkRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BookmarkRecord _item;
                _item = new BookmarkRecord();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.uid = _cursor.getLong(_cursorIndexOfUid);
                _item.bookId = _cursor.getLong(_cursorIndexOfBookId);
                _item.path = _cursor.getString(_cursorIndexOfPath);
                _item.chapterId = _cursor.getLong(_cursorIndexOfChapterId);
                // The three position fields are read with getInt, so a stored value beyond the int
                // range would be truncated when read back.
                _item.paragraphIndex = _cursor.getInt(_cursorIndexOfParagraphIndex);
                _item.elementIndex = _cursor.getInt(_cursorIndexOfElementIndex);
                _item.charIndex = _cursor.getInt(_cursorIndexOfCharIndex);
                _item.saveTime = _cursor.getLong(_cursorIndexOfSaveTime);
                _item.chapterName = _cursor.getString(_cursorIndexOfChapterName);
                _item.bookmarkText = _cursor.getString(_cursorIndexOfBookmarkText);
                _item.progress = _cursor.getString(_cursorIndexOfProgress);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query happen even when mapping throws; after
            // release the pooled query may be reused elsewhere, so _sql must not be touched again.
            _cursor.close();
            _sql.release();
        }
    }
    @Override
    public List<BookmarkRecord> findRecordsByUid(long uid) {
        // No ORDER BY is given, so callers should not rely on the order of the returned bookmarks
        // across books.
        final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM bookmark_record WHERE uid = ?", 1);
        int _argIndex = 1;
        _sql.bindLong(_argIndex, uid);
        final Cursor _cursor = this.database.query(_sql);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
            final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
            final int _cursorIndexOfParagraphIndex = _cursor.getColumnIndexOrThrow("paragraphIndex");
            final int _cursorIndexOfElementIndex = _cursor.getColumnIndexOrThrow("elementIndex");
            final int _cursorIndexOfCharIndex = _cursor.getColumnIndexOrThrow("charIndex");
            final int _cursorIndexOfSaveTime = _cursor.getColumnIndexOrThrow("saveTime");
            final int _cursorIndexOfChapterName = _cursor.getColumnIndexOrThrow("chapterName");
            final int _cursorIndexOfBookmarkText = _cursor.getColumnIndexOrThrow("markText");
            final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
            // An unknown uid yields an empty list rather than null.
            final List<BookmarkRecord> _result = new ArrayList<BookmarkRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BookmarkRecord _item;
                _item = new BookmarkRecord();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.uid = _cursor.getLong(_cursorIndexOfUid);
                _item.bookId = _cursor.getLong(_cursorIndexOfBookId);
                _item.path = _cursor.getString(_cursorIndexOfPath);
                _item.chapterId = _cursor.getLong(_cursorIndexOfChapterId);
                _item.paragraphIndex = _cursor.getInt(_cursorIndexOfParagraphIndex);
                _item.elementIndex = _cursor.getInt(_cursorIndexOfElementIndex);
                _item.charIndex = _cursor.getInt(_cursorIndexOfCharIndex);
                _item.saveTime = _cursor.getLong(_cursorIndexOfSaveTime);
                _item.chapterName = _cursor.getString(_cursorIndexOfChapterName);
                _item.bookmarkText = _cursor.getString(_cursorIndexOfBookmarkText);
                _item.progress = _cursor.getString(_cursorIndexOfProgress);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _sql.release();
        }
    }
    @Override
    public BookmarkRecord findBookmark(long uid, long bookId, String path, long chapterId, long paragraph, long startOffset, long endOffset) {
        // All seven columns must match exactly, and LIMIT 1 keeps only the first matching row when
        // several share the same position; as with findRecords, a null path matches nothing.
        final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM bookmark_record WHERE uid = ? AND bookId = ? AND path = ?  AND chapterId = ? AND paragraphIndex = ? AND elementIndex = ? AND charIndex = ? LIMIT 1", 7);
        int _argIndex = 1;
        _sql.bindLong(_argIndex, uid);
        _argIndex = 2;
        _sql.bindLong(_argIndex, bookId);
        _argIndex = 3;
        if (path == null) {
            _sql.bindNull(_argIndex);
        } else {
            _sql.bindString(_argIndex, path);
        }
        _argIndex = 4;
        _sql.bindLong(_argIndex, chapterId);
        _argIndex = 5;
        _sql.bindLong(_argIndex, paragraph);
        _argIndex = 6;
        // startOffset is compared with the elementIndex column and endOffset with charIndex,
        // following the placeholder order of the SQL text rather than the parameter names.
        _sql.bindLong(_argIndex, startOffset);
        _argIndex = 7;
        _sql.bindLong(_argIndex, endOffset);
        final Cursor _cursor = this.database.query(_sql);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
            final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
            final int _cursorIndexOfParagraphIndex = _cursor.getColumnIndexOrThrow("paragraphIndex");
            final int _cursorIndexOfElementIndex = _cursor.getColumnIndexOrThrow("elementIndex");
            final int _cursorIndexOfCharIndex = _cursor.getColumnIndexOrThrow("charIndex");
            final int _cursorIndexOfSaveTime = _cursor.getColumnIndexOrThrow("saveTime");
            final int _cursorIndexOfChapterName = _cursor.getColumnIndexOrThrow("chapterName");
            final int _cursorIndexOfBookmarkText = _cursor.getColumnIndexOrThrow("markText");
            final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
            final BookmarkRecord _result;
            // moveToFirst returns false on an empty result, which makes this method return null;
            // callers must check for null before reading the record.
            if (_cursor.moveToFirst()) {
                _result = new BookmarkRecord();
                _result.id = _cursor.getLong(_cursorIndexOfId);
                _result.uid = _cursor.getLong(_cursorIndexOfUid);
                _result.bookId = _cursor.getLong(_cursorIndexOfBookId);
                _result.path = _cursor.getString(_cursorIndexOfPath);
                _result.chapterId = _cursor.getLong(_cursorIndexOfChapterId);
                _result.paragraphIndex = _cursor.getInt(_cursorIndexOfParagraphIndex);
                _result.elementIndex = _cursor.getInt(_cursorIndexOfElementIndex);
                _result.charIndex = _cursor.getInt(_cursorIndexOfCharIndex);
                _result.saveTime = _cursor.getLong(_cursorIndexOfSaveTime);
                _result.chapterName = _cursor.getString(_cursorIndexOfChapterName);
                _result.bookmarkText = _cursor.getString(_cursorIndexOfBookmarkText);
                _result.progress = _cursor.getString(_cursorIndexOfProgress);
            } else {
                _result = null;
            }
            // At most one record is built, whose fields mirror the single-row column mapping used
            // in the list queries.
            return _result;
        } finally {
            _cursor.close();
            _sql.release();
        }
    }
}
