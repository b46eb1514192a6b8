/*
 * Implements ReadTrackDao on a Room database with SQL written against the open_history table.
 * Three statement adapters, built once in the constructor, bind a ReadTrack's fields in column
 * order for insert, delete-by-_id and update-by-_id. Each write method wraps its adapter call in a
 * transaction that is ended in finally, so a thrown error rolls it back. The read methods share
 * one pattern: acquire a pooled query, look up column indexes by name, copy each cursor row into a
 * new ReadTrack, then close the cursor and release the query. deleteByBookIds builds its IN list
 * at run time to fit the number of ids.
 */
package com.lanrera.zxbook.reader.stats;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The raw adapter fields and the raw ArrayList construction produce unchecked warnings, which this
 * suppresses.
 */
@SuppressWarnings("unchecked")
public class ReadTrackDaoImpl implements ReadTrackDao {
    /**
     * Shared database handle; every query, statement and transaction in this class goes through
     * it.
     */
    private final RoomDatabase __db;
    /**
     * Each adapter is built once in the constructor and reused by every insert, delete and update
     * call.
     */
    private final EntityInsertionAdapter __insertionAdapterOfReadTrack;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfReadTrack;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfReadTrack;

    /**
     * Only stores the database and builds the three adapters; nothing here queries the database.
     */
    public ReadTrackDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Binding positions 1 to 9 must follow the column list in createQuery; nullable String
        // fields bind NULL explicitly, while the long and int fields always bind a number.
        this.__insertionAdapterOfReadTrack = new EntityInsertionAdapter<ReadTrack>(__db) {
            public String createQuery() {
                // nullif(?, 0) turns an unset _id of 0 into NULL, and OR REPLACE replaces an
                // existing row that conflicts on a unique or primary key constraint instead of
                // failing.
                return "INSERT OR REPLACE INTO `open_history`(`_id`,`book_id`,`lastReadTime`,`author`,`desc`,`img`,`bookName`,`wordCount`,`category`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, ReadTrack value) {
                stmt.bindLong(1, value._id);
                stmt.bindLong(2, value.bookId);
                stmt.bindLong(3, value.lastReadTime);
                if (value.author == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.author);
                }

                if (value.desc == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.desc);
                }

                if (value.img == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.img);
                }

                if (value.bookName == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.bookName);
                }

                // wordCount is an int and is widened to long for binding.
                stmt.bindLong(8, value.wordCount);
                if (value.category == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.category);
                }

            }
        };
        // Deletes match on _id alone, so the other fields of the passed track make no difference.
        this.__deletionAdapterOfReadTrack = new EntityDeletionOrUpdateAdapter<ReadTrack>(__db) {
            public String createQuery() {
                return "DELETE FROM `open_history` WHERE `_id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, ReadTrack value) {
                stmt.bindLong(1, value._id);
            }
        };
        // UPDATE OR ABORT stops the statement on a constraint violation and leaves the row as it
        // was.
        this.__updateAdapterOfReadTrack = new EntityDeletionOrUpdateAdapter<ReadTrack>(__db) {
            public String createQuery() {
                return "UPDATE OR ABORT `open_history` SET `_id` = ?,`book_id` = ?,`lastReadTime` = ?,`author` = ?,`desc` = ?,`img` = ?,`bookName` = ?,`wordCount` = ?,`category` = ? WHERE `_id` = ?";
            }

            // Uses the same nine bindings as the insert adapter, plus the key at position 10.
            public void bind(SupportSQLiteStatement stmt, ReadTrack value) {
                stmt.bindLong(1, value._id);
                stmt.bindLong(2, value.bookId);
                stmt.bindLong(3, value.lastReadTime);
                if (value.author == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.author);
                }

                if (value.desc == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.desc);
                }

                if (value.img == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.img);
                }

                if (value.bookName == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.bookName);
                }

                stmt.bindLong(8, value.wordCount);
                if (value.category == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.category);
                }

                // Parameter 10 is the WHERE key; because it repeats the value bound at position 1,
                // the row keeps its _id.
                stmt.bindLong(10, value._id);
            }
        };
    }

    /**
     * setTransactionSuccessful is reached only if insert returns, so an exception makes
     * endTransaction roll the insert back.
     */
    public void insert(ReadTrack readTrack) {
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfReadTrack.insert(readTrack);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    /**
     * handleMultiple runs the delete once per track inside a single transaction, so either every
     * matching row is removed or none is; an empty list commits without deleting anything.
     */
    public void delete(List<ReadTrack> readTracks) {
        this.__db.beginTransaction();

        try {
            this.__deletionAdapterOfReadTrack.handleMultiple(readTracks);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    /**
     * A track whose _id matches no row changes nothing and raises no error, because an UPDATE that
     * matches zero rows is not an SQL error.
     */
    public void update(ReadTrack readTrack) {
        this.__db.beginTransaction();

        try {
            this.__updateAdapterOfReadTrack.handle(readTrack);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    public List<ReadTrack> getByBookId(long book_id) {
        // The second argument to acquire is the number of bind arguments; the pooled query must be
        // released after use, which the finally block does.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from open_history where book_id = ?", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, book_id);
        Cursor _cursor = this.__db.query(_statement);

        List<ReadTrack> tracks;
        try {
            // Indexes are looked up by name, so the table's column order makes no difference; a
            // missing column makes getColumnIndexOrThrow throw before any row is read.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("book_id");
            int _cursorIndexOfLastReadTime = _cursor.getColumnIndexOrThrow("lastReadTime");
            int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
            int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
            int _cursorIndexOfImg = _cursor.getColumnIndexOrThrow("img");
            int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("bookName");
            int _cursorIndexOfWordCount = _cursor.getColumnIndexOrThrow("wordCount");
            int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
            // Sized from the cursor's row count, so the list never has to grow while it is filled.
            List<ReadTrack> _result = new ArrayList(_cursor.getCount());

            // Each row becomes a fresh ReadTrack with every column copied, _id included, so a
            // result can be passed back to update or delete.
            while (_cursor.moveToNext()) {
                ReadTrack readTrack = new ReadTrack();
                readTrack._id = _cursor.getLong(_cursorIndexOfId);
                readTrack.bookId = _cursor.getLong(_cursorIndexOfBookId);
                readTrack.lastReadTime = _cursor.getLong(_cursorIndexOfLastReadTime);
                readTrack.author = _cursor.getString(_cursorIndexOfAuthor);
                readTrack.desc = _cursor.getString(_cursorIndexOfDesc);
                readTrack.img = _cursor.getString(_cursorIndexOfImg);
                readTrack.bookName = _cursor.getString(_cursorIndexOfBookName);
                readTrack.wordCount = _cursor.getInt(_cursorIndexOfWordCount);
                readTrack.category = _cursor.getString(_cursorIndexOfCategory);
                _result.add(readTrack);
            }

            tracks = _result;
        } finally {
            // The cursor is closed and the query released in finally, so neither leaks when
            // mapping a row throws.
            _cursor.close();
            _statement.release();
        }

        return tracks;
    }

    public List<ReadTrack> getAll() {
        // Newest first with no limit. recordReading's trimming relies on this order, since it
        // deletes everything after the first 100 entries.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from open_history order by lastReadTime desc", 0);
        Cursor _cursor = this.__db.query(_statement);

        List<ReadTrack> tracks;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("book_id");
            int _cursorIndexOfLastReadTime = _cursor.getColumnIndexOrThrow("lastReadTime");
            int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
            int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
            int _cursorIndexOfImg = _cursor.getColumnIndexOrThrow("img");
            int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("bookName");
            int _cursorIndexOfWordCount = _cursor.getColumnIndexOrThrow("wordCount");
            int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
            List<ReadTrack> _result = new ArrayList(_cursor.getCount());

            while (_cursor.moveToNext()) {
                ReadTrack readTrack = new ReadTrack();
                readTrack._id = _cursor.getLong(_cursorIndexOfId);
                readTrack.bookId = _cursor.getLong(_cursorIndexOfBookId);
                readTrack.lastReadTime = _cursor.getLong(_cursorIndexOfLastReadTime);
                readTrack.author = _cursor.getString(_cursorIndexOfAuthor);
                readTrack.desc = _cursor.getString(_cursorIndexOfDesc);
                readTrack.img = _cursor.getString(_cursorIndexOfImg);
                readTrack.bookName = _cursor.getString(_cursorIndexOfBookName);
                readTrack.wordCount = _cursor.getInt(_cursorIndexOfWordCount);
                readTrack.category = _cursor.getString(_cursorIndexOfCategory);
                _result.add(readTrack);
            }

            tracks = _result;
        } finally {
            _cursor.close();
            _statement.release();
        }

        return tracks;
    }

    public List<ReadTrack> getRecent() {
        // Same mapping as getAll, but capped at the 100 most recently read rows.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from open_history order by lastReadTime desc limit 100", 0);
        Cursor _cursor = this.__db.query(_statement);

        List<ReadTrack> tracks;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("book_id");
            int _cursorIndexOfLastReadTime = _cursor.getColumnIndexOrThrow("lastReadTime");
            int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
            int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
            int _cursorIndexOfImg = _cursor.getColumnIndexOrThrow("img");
            int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("bookName");
            int _cursorIndexOfWordCount = _cursor.getColumnIndexOrThrow("wordCount");
            int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
            List<ReadTrack> _result = new ArrayList(_cursor.getCount());

            while (_cursor.moveToNext()) {
                ReadTrack readTrack = new ReadTrack();
                readTrack._id = _cursor.getLong(_cursorIndexOfId);
                readTrack.bookId = _cursor.getLong(_cursorIndexOfBookId);
                readTrack.lastReadTime = _cursor.getLong(_cursorIndexOfLastReadTime);
                readTrack.author = _cursor.getString(_cursorIndexOfAuthor);
                readTrack.desc = _cursor.getString(_cursorIndexOfDesc);
                readTrack.img = _cursor.getString(_cursorIndexOfImg);
                readTrack.bookName = _cursor.getString(_cursorIndexOfBookName);
                readTrack.wordCount = _cursor.getInt(_cursorIndexOfWordCount);
                readTrack.category = _cursor.getString(_cursorIndexOfCategory);
                _result.add(readTrack);
            }

            tracks = _result;
        } finally {
            _cursor.close();
            _statement.release();
        }

        return tracks;
    }

    /**
     * Removes every row whose book_id is in the list, using a single statement.
     */
    public void deleteByBookIds(List<Long> bookIds) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("delete from open_history where  book_id in (");
        // Adds one comma-separated ? per id, so three ids give book_id in (?,?,?).
        StringUtil.appendPlaceholders(_stringBuilder, bookIds.size());
        _stringBuilder.append(") ");
        String _sql = _stringBuilder.toString();
        // The statement is compiled and bound before the transaction starts; only its execution
        // runs inside it.
        SupportSQLiteStatement _stmt = this.__db.compileStatement(_sql);
        int _argIndex = 1;
        Iterator<Long> iterator = bookIds.iterator();

        while (iterator.hasNext()) {
            Long _item = iterator.next();
            // A null id binds NULL, and because book_id = NULL is never true in SQL, that entry
            // removes nothing.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }

            ++_argIndex;
        }

        this.__db.beginTransaction();

        try {
            // executeUpdateDelete returns the number of removed rows, which this method does not
            // pass on.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }
}
