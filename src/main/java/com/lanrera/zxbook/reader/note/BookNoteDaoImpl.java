/*
 * Stores and fetches reading notes in the book_note table through Room. The constructor builds
 * three statement adapters: an insert-or-replace of the whole row, a delete by _id, and a full-row
 * update by _id. Each write method runs one of them inside its own transaction. Each read method
 * binds its arguments into a pooled RoomSQLiteQuery, walks the cursor, and copies all 25 columns
 * into new BookNoteModel objects, closing the cursor and releasing the query in a finally block.
 * Bind positions and column names must match the SQL strings, so a column added to the table has
 * to be added to the insert, the update and every reader.
 */
package com.lanrera.zxbook.reader.note;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Its only state is the database handle and the three adapters. All four are fixed at
 * construction, so one instance serves every call made against that database.
 */
public class BookNoteDaoImpl implements BookNoteDao {
    /**
     * Used both to begin and end transactions around writes and to run the read queries; each
     * writer ends its own transaction before returning.
     */
    private final RoomDatabase database;
    /**
     * Fills the INSERT OR REPLACE statement returned by its createQuery; addNote is its only
     * caller in this class.
     */
    private final EntityInsertionAdapter insertionAdapter;
    /**
     * Deletes by primary key only, reading nothing from the model but its id; both deleteNote and
     * replaceNotes go through it.
     */
    private final EntityDeletionOrUpdateAdapter deletionAdapter;
    /**
     * Rewrites every column of the row whose _id equals the model's id; updateNote and insertNotes
     * both go through it.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * Only builds the adapters and runs no SQL. The statement text each adapter returns from
     * createQuery is used by Room when a DAO method first runs that adapter.
     */
    public BookNoteDaoImpl(RoomDatabase database) {
        this.database = database;
        // The anonymous adapter pairs createQuery, which supplies the SQL, with bind, which fills
        // the placeholders from one model per row written.
        this.insertionAdapter = new EntityInsertionAdapter<BookNoteModel>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) binds an id of 0 as NULL rather than 0, so a note still carrying
                // the default id is not stored under key 0. An id of 5 stays 5, and OR REPLACE
                // then overwrites any existing row whose key conflicts with it instead of failing.
                return "INSERT OR REPLACE INTO `book_note`(`_id`,`uid`,`bookId`,`bookPath`,`chapterName`,`progress`,`text`,`note`,`secret`,`delete`,`mark`,`createTime`,`modifyTime`,`startChapterId`,`startParagraphIndex`,`startElementIndex`,`startCharIndex`,`endChapterId`,`endParagraphIndex`,`endElementIndex`,`endCharIndex`,`alignChapterId`,`alignParagraphIndex`,`alignElementIndex`,`alignCharIndex`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BookNoteModel value) {
                // Positions 1 to 25 follow the column list in createQuery exactly. Swapping two
                // calls would silently store a value in its neighbour's column, since most of
                // these columns are plain numbers.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.uid);
                stmt.bindLong(3, value.bookId);
                // Nullable text fields are sent through bindNull, because Android's bindString
                // rejects a null value. The same choice repeats for chapterName, progress, text
                // and note.
                if (value.bookPath == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.bookPath);
                }
                if (value.chapterName == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.chapterName);
                }
                if (value.progress == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.progress);
                }
                if (value.text == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.text);
                }
                if (value.note == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.note);
                }
                // Booleans are stored as 1 or 0. The readers map any non-zero value back to true,
                // so secret=true goes in as 1 and comes back true.
                stmt.bindLong(9, value.secret ? 1L : 0L);
                stmt.bindLong(10, value.delete ? 1L : 0L);
                stmt.bindLong(11, value.mark ? 1L : 0L);
                // Times and position fields are bound as longs, and int indexes widen without
                // loss: a startCharIndex of 42 is stored as 42.
                stmt.bindLong(12, value.createTime);
                stmt.bindLong(13, value.modifyTime);
                stmt.bindLong(14, value.startChapterId);
                stmt.bindLong(15, value.startParagraphIndex);
                stmt.bindLong(16, value.startElementIndex);
                stmt.bindLong(17, value.startCharIndex);
                stmt.bindLong(18, value.endChapterId);
                stmt.bindLong(19, value.endParagraphIndex);
                stmt.bindLong(20, value.endElementIndex);
                stmt.bindLong(21, value.endCharIndex);
                stmt.bindLong(22, value.alignChapterId);
                stmt.bindLong(23, value.alignParagraphIndex);
                stmt.bindLong(24, value.alignElementIndex);
                stmt.bindLong(25, value.alignCharIndex);
            }
        };
        // Same adapter shape as the insert, but bind fills only the key placeholder.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<BookNoteModel>(database) {
            @Override
            public String createQuery() {
                // A note whose id matches no row deletes nothing and raises no error.
                return "DELETE FROM `book_note` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BookNoteModel value) {
                // Only the key is bound and every other field of the model is ignored, so a model
                // carrying just the right id is enough to remove the row.
                stmt.bindLong(1, value.id);
            }
        };
        // Update adapter: its bind fills 26 placeholders, one per column plus the key in the WHERE
        // clause.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<BookNoteModel>(database) {
            @Override
            public String createQuery() {
                // UPDATE OR ABORT stops this statement and undoes its own change if a constraint
                // fails. _id is also set, to the same id it is matched on.
                return "UPDATE OR ABORT `book_note` SET `_id` = ?,`uid` = ?,`bookId` = ?,`bookPath` = ?,`chapterName` = ?,`progress` = ?,`text` = ?,`note` = ?,`secret` = ?,`delete` = ?,`mark` = ?,`createTime` = ?,`modifyTime` = ?,`startChapterId` = ?,`startParagraphIndex` = ?,`startElementIndex` = ?,`startCharIndex` = ?,`endChapterId` = ?,`endParagraphIndex` = ?,`endElementIndex` = ?,`endCharIndex` = ?,`alignChapterId` = ?,`alignParagraphIndex` = ?,`alignElementIndex` = ?,`alignCharIndex` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BookNoteModel value) {
                // Positions 1 to 25 mirror the insert binding one for one; position 26 is the
                // WHERE key bound last.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.uid);
                stmt.bindLong(3, value.bookId);
                if (value.bookPath == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.bookPath);
                }
                if (value.chapterName == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.chapterName);
                }
                if (value.progress == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.progress);
                }
                if (value.text == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.text);
                }
                if (value.note == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.note);
                }
                stmt.bindLong(9, value.secret ? 1L : 0L);
                stmt.bindLong(10, value.delete ? 1L : 0L);
                stmt.bindLong(11, value.mark ? 1L : 0L);
                stmt.bindLong(12, value.createTime);
                stmt.bindLong(13, value.modifyTime);
                stmt.bindLong(14, value.startChapterId);
                stmt.bindLong(15, value.startParagraphIndex);
                stmt.bindLong(16, value.startElementIndex);
                stmt.bindLong(17, value.startCharIndex);
                stmt.bindLong(18, value.endChapterId);
                stmt.bindLong(19, value.endParagraphIndex);
                stmt.bindLong(20, value.endElementIndex);
                stmt.bindLong(21, value.endCharIndex);
                stmt.bindLong(22, value.alignChapterId);
                stmt.bindLong(23, value.alignParagraphIndex);
                stmt.bindLong(24, value.alignElementIndex);
                stmt.bindLong(25, value.alignCharIndex);
                // The WHERE key repeats value.id, so the row is found and rewritten under the same
                // id. A model with id 7 changes only the row whose _id is 7, and with no such row
                // nothing changes.
                stmt.bindLong(26, value.id);
            }
        };
    }

    @Override
    public long addNote(BookNoteModel note) {
        // The single insert runs inside a transaction, so it is committed only when
        // setTransactionSuccessful runs. An exception skips that call, and endTransaction in the
        // finally block then rolls the insert back.
        this.database.beginTransaction();
        long insertAndReturnId;
        try {
            // Returns the row id the insert wrote. For a note with id 0, nullif lets the database
            // choose a new key, and that key is returned here for the caller to keep on the model.
            insertAndReturnId = insertionAdapter.insertAndReturnId(note);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return insertAndReturnId;
    }

    @Override
    public void deleteNote(BookNoteModel note) {
        // Wraps one delete in a transaction the same way addNote wraps its insert; a missing row
        // still commits normally.
        database.beginTransaction();
        try {
            // handle runs the DELETE once with this note's id bound.
            deletionAdapter.handle(note);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void replaceNotes(List<BookNoteModel> notes) {
        // Runs the delete statement once per note in the list, all in one transaction. Either
        // every listed row is removed or, after an exception, none are; an empty list commits with
        // no change.
        database.beginTransaction();
        try {
            deletionAdapter.handleMultiple(notes);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void updateNote(BookNoteModel note) {
        // A note whose id has no row leaves the table unchanged without an error, and the
        // transaction still commits.
        database.beginTransaction();
        try {
            // Every column is overwritten from the model, so fields left unset on the model
            // replace the stored values too.
            updateAdapter.handle(note);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertNotes(List<BookNoteModel> notes) {
        // Runs the full-row update once per note, keyed by each note's id, inside one transaction.
        // A note whose id has no matching row is not written by this call, and the others still
        // are.
        database.beginTransaction();
        try {
            updateAdapter.handleMultiple(notes);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<BookNoteModel> getNotesByUid(long uid) {
        // There is no ORDER BY, so rows come back in whatever order SQLite returns them; a caller
        // needing an order has to sort the list.
        final String _sql = "select * from book_note where uid = ?";
        // acquire takes a query object from Room's pool, sized here for one argument. It has to be
        // handed back with release, which the finally block does once reading ends.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Argument positions start at 1, matching the single placeholder in the SQL.
        _statement.bindLong(_argIndex, uid);
        final Cursor _cursor = this.database.query(_statement);
        try {
            // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
            // throws if a column is missing, so a renamed column fails here rather than reading
            // the wrong field.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfBookPath = _cursor.getColumnIndexOrThrow("bookPath");
            final int _cursorIndexOfChapterName = _cursor.getColumnIndexOrThrow("chapterName");
            final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
            final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
            final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
            final int _cursorIndexOfSecret = _cursor.getColumnIndexOrThrow("secret");
            final int _cursorIndexOfDelete = _cursor.getColumnIndexOrThrow("delete");
            final int _cursorIndexOfMark = _cursor.getColumnIndexOrThrow("mark");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
            final int _cursorIndexOfModifyTime = _cursor.getColumnIndexOrThrow("modifyTime");
            final int _cursorIndexOfStartChapterId = _cursor.getColumnIndexOrThrow("startChapterId");
            final int _cursorIndexOfStartParagraphIndex = _cursor.getColumnIndexOrThrow("startParagraphIndex");
            final int _cursorIndexOfStartElementIndex = _cursor.getColumnIndexOrThrow("startElementIndex");
            final int _cursorIndexOfStartCharIndex = _cursor.getColumnIndexOrThrow("startCharIndex");
            final int _cursorIndexOfEndChapterId = _cursor.getColumnIndexOrThrow("endChapterId");
            final int _cursorIndexOfEndParagraphIndex = _cursor.getColumnIndexOrThrow("endParagraphIndex");
            final int _cursorIndexOfEndElementIndex = _cursor.getColumnIndexOrThrow("endElementIndex");
            final int _cursorIndexOfEndCharIndex = _cursor.getColumnIndexOrThrow("endCharIndex");
            final int _cursorIndexOfAlignChapterId = _cursor.getColumnIndexOrThrow("alignChapterId");
            final int _cursorIndexOfAlignParagraphIndex = _cursor.getColumnIndexOrThrow("alignParagraphIndex");
            final int _cursorIndexOfAlignElementIndex = _cursor.getColumnIndexOrThrow("alignElementIndex");
            final int _cursorIndexOfAlignCharIndex = _cursor.getColumnIndexOrThrow("alignCharIndex");
            // The list is sized to the row count up front. No matching rows gives an empty list,
            // not null.
            final List<BookNoteModel> _result = new ArrayList<BookNoteModel>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row once and
            // returns false after the last.
            while (_cursor.moveToNext()) {
                final BookNoteModel _item;
                _item = new BookNoteModel();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.uid = _cursor.getLong(_cursorIndexOfUid);
                _item.bookId = _cursor.getLong(_cursorIndexOfBookId);
                // getString gives null for a NULL column, which round-trips the bindNull used when
                // a text field was written.
                _item.bookPath = _cursor.getString(_cursorIndexOfBookPath);
                _item.chapterName = _cursor.getString(_cursorIndexOfChapterName);
                _item.progress = _cursor.getString(_cursorIndexOfProgress);
                _item.text = _cursor.getString(_cursorIndexOfText);
                _item.note = _cursor.getString(_cursorIndexOfNote);
                final int _tmp;
                // Booleans come back as ints, and any non-zero value counts as true: 1 gives true
                // and 0 gives false.
                _tmp = _cursor.getInt(_cursorIndexOfSecret);
                _item.secret = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfDelete);
                _item.delete = _tmp_1 != 0;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfMark);
                _item.mark = _tmp_2 != 0;
                _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _item.modifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
                _item.startChapterId = _cursor.getLong(_cursorIndexOfStartChapterId);
                // Paragraph, element and char indexes are read with getInt and chapter ids with
                // getLong, matching the widths the model's fields take.
                _item.startParagraphIndex = _cursor.getInt(_cursorIndexOfStartParagraphIndex);
                _item.startElementIndex = _cursor.getInt(_cursorIndexOfStartElementIndex);
                _item.startCharIndex = _cursor.getInt(_cursorIndexOfStartCharIndex);
                _item.endChapterId = _cursor.getLong(_cursorIndexOfEndChapterId);
                _item.endParagraphIndex = _cursor.getInt(_cursorIndexOfEndParagraphIndex);
                _item.endElementIndex = _cursor.getInt(_cursorIndexOfEndElementIndex);
                _item.endCharIndex = _cursor.getInt(_cursorIndexOfEndCharIndex);
                _item.alignChapterId = _cursor.getLong(_cursorIndexOfAlignChapterId);
                _item.alignParagraphIndex = _cursor.getInt(_cursorIndexOfAlignParagraphIndex);
                _item.alignElementIndex = _cursor.getInt(_cursorIndexOfAlignElementIndex);
                _item.alignCharIndex = _cursor.getInt(_cursorIndexOfAlignCharIndex);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released whether the loop finishes or
            // throws, so the query can be reused by later calls.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<BookNoteModel> getNotes(long uid, long bookId, String bookPath) {
        // Matches user, book id and path together, newest modifyTime first: a note edited at time
        // 200 comes before one edited at 100.
        final String _sql = "select * from book_note where uid = ? and bookId = ? and bookPath = ? order by modifyTime desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);
        _argIndex = 2;
        _statement.bindLong(_argIndex, bookId);
        _argIndex = 3;
        // A null bookPath is bound as NULL. In SQL, bookPath = NULL is never true, so the list is
        // then empty even for rows stored with a null path.
        if (bookPath == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, bookPath);
        }
        // All three arguments are bound before the query runs; the positions 1, 2 and 3 follow the
        // order of the placeholders in the SQL.
        final Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfBookPath = _cursor.getColumnIndexOrThrow("bookPath");
            final int _cursorIndexOfChapterName = _cursor.getColumnIndexOrThrow("chapterName");
            final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
            final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
            final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
            final int _cursorIndexOfSecret = _cursor.getColumnIndexOrThrow("secret");
            final int _cursorIndexOfDelete = _cursor.getColumnIndexOrThrow("delete");
            final int _cursorIndexOfMark = _cursor.getColumnIndexOrThrow("mark");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
            final int _cursorIndexOfModifyTime = _cursor.getColumnIndexOrThrow("modifyTime");
            final int _cursorIndexOfStartChapterId = _cursor.getColumnIndexOrThrow("startChapterId");
            final int _cursorIndexOfStartParagraphIndex = _cursor.getColumnIndexOrThrow("startParagraphIndex");
            final int _cursorIndexOfStartElementIndex = _cursor.getColumnIndexOrThrow("startElementIndex");
            final int _cursorIndexOfStartCharIndex = _cursor.getColumnIndexOrThrow("startCharIndex");
            final int _cursorIndexOfEndChapterId = _cursor.getColumnIndexOrThrow("endChapterId");
            final int _cursorIndexOfEndParagraphIndex = _cursor.getColumnIndexOrThrow("endParagraphIndex");
            final int _cursorIndexOfEndElementIndex = _cursor.getColumnIndexOrThrow("endElementIndex");
            final int _cursorIndexOfEndCharIndex = _cursor.getColumnIndexOrThrow("endCharIndex");
            final int _cursorIndexOfAlignChapterId = _cursor.getColumnIndexOrThrow("alignChapterId");
            final int _cursorIndexOfAlignParagraphIndex = _cursor.getColumnIndexOrThrow("alignParagraphIndex");
            final int _cursorIndexOfAlignElementIndex = _cursor.getColumnIndexOrThrow("alignElementIndex");
            final int _cursorIndexOfAlignCharIndex = _cursor.getColumnIndexOrThrow("alignCharIndex");
            final List<BookNoteModel> _result = new ArrayList<BookNoteModel>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BookNoteModel _item;
                _item = new BookNoteModel();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.uid = _cursor.getLong(_cursorIndexOfUid);
                _item.bookId = _cursor.getLong(_cursorIndexOfBookId);
                _item.bookPath = _cursor.getString(_cursorIndexOfBookPath);
                _item.chapterName = _cursor.getString(_cursorIndexOfChapterName);
                _item.progress = _cursor.getString(_cursorIndexOfProgress);
                _item.text = _cursor.getString(_cursorIndexOfText);
                _item.note = _cursor.getString(_cursorIndexOfNote);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfSecret);
                _item.secret = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfDelete);
                // Rows whose delete flag is set are still returned, since this query does not
                // filter on that column.
                _item.delete = _tmp_1 != 0;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfMark);
                _item.mark = _tmp_2 != 0;
                _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _item.modifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
                _item.startChapterId = _cursor.getLong(_cursorIndexOfStartChapterId);
                _item.startParagraphIndex = _cursor.getInt(_cursorIndexOfStartParagraphIndex);
                _item.startElementIndex = _cursor.getInt(_cursorIndexOfStartElementIndex);
                _item.startCharIndex = _cursor.getInt(_cursorIndexOfStartCharIndex);
                _item.endChapterId = _cursor.getLong(_cursorIndexOfEndChapterId);
                _item.endParagraphIndex = _cursor.getInt(_cursorIndexOfEndParagraphIndex);
                _item.endElementIndex = _cursor.getInt(_cursorIndexOfEndElementIndex);
                _item.endCharIndex = _cursor.getInt(_cursorIndexOfEndCharIndex);
                _item.alignChapterId = _cursor.getLong(_cursorIndexOfAlignChapterId);
                _item.alignParagraphIndex = _cursor.getInt(_cursorIndexOfAlignParagraphIndex);
                _item.alignElementIndex = _cursor.getInt(_cursorIndexOfAlignElementIndex);
                _item.alignCharIndex = _cursor.getInt(_cursorIndexOfAlignCharIndex);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<BookNoteModel> removeNotes(long uid, long bookId, String bookPath) {
        // This only selects and changes no row. It returns the rows for the user, book id and path
        // whose mark column is non-zero. The bare "and mark" treats the column as a condition: 1
        // passes, while 0 and NULL do not.
        final String _sql = "select * from book_note where uid = ? and bookId = ? and bookPath = ? and mark";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);
        _argIndex = 2;
        _statement.bindLong(_argIndex, bookId);
        _argIndex = 3;
        // The same null rule as getNotes applies: a null path matches no row, so the result is
        // empty.
        if (bookPath == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, bookPath);
        }
        final Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfBookPath = _cursor.getColumnIndexOrThrow("bookPath");
            final int _cursorIndexOfChapterName = _cursor.getColumnIndexOrThrow("chapterName");
            final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
            final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
            final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
            final int _cursorIndexOfSecret = _cursor.getColumnIndexOrThrow("secret");
            final int _cursorIndexOfDelete = _cursor.getColumnIndexOrThrow("delete");
            final int _cursorIndexOfMark = _cursor.getColumnIndexOrThrow("mark");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
            final int _cursorIndexOfModifyTime = _cursor.getColumnIndexOrThrow("modifyTime");
            final int _cursorIndexOfStartChapterId = _cursor.getColumnIndexOrThrow("startChapterId");
            final int _cursorIndexOfStartParagraphIndex = _cursor.getColumnIndexOrThrow("startParagraphIndex");
            final int _cursorIndexOfStartElementIndex = _cursor.getColumnIndexOrThrow("startElementIndex");
            final int _cursorIndexOfStartCharIndex = _cursor.getColumnIndexOrThrow("startCharIndex");
            final int _cursorIndexOfEndChapterId = _cursor.getColumnIndexOrThrow("endChapterId");
            final int _cursorIndexOfEndParagraphIndex = _cursor.getColumnIndexOrThrow("endParagraphIndex");
            final int _cursorIndexOfEndElementIndex = _cursor.getColumnIndexOrThrow("endElementIndex");
            final int _cursorIndexOfEndCharIndex = _cursor.getColumnIndexOrThrow("endCharIndex");
            final int _cursorIndexOfAlignChapterId = _cursor.getColumnIndexOrThrow("alignChapterId");
            final int _cursorIndexOfAlignParagraphIndex = _cursor.getColumnIndexOrThrow("alignParagraphIndex");
            final int _cursorIndexOfAlignElementIndex = _cursor.getColumnIndexOrThrow("alignElementIndex");
            final int _cursorIndexOfAlignCharIndex = _cursor.getColumnIndexOrThrow("alignCharIndex");
            // The result holds only rows that passed the mark test, in no set order, as the query
            // has no ORDER BY.
            final List<BookNoteModel> _result = new ArrayList<BookNoteModel>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BookNoteModel _item;
                _item = new BookNoteModel();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.uid = _cursor.getLong(_cursorIndexOfUid);
                _item.bookId = _cursor.getLong(_cursorIndexOfBookId);
                _item.bookPath = _cursor.getString(_cursorIndexOfBookPath);
                _item.chapterName = _cursor.getString(_cursorIndexOfChapterName);
                _item.progress = _cursor.getString(_cursorIndexOfProgress);
                _item.text = _cursor.getString(_cursorIndexOfText);
                _item.note = _cursor.getString(_cursorIndexOfNote);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfSecret);
                _item.secret = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfDelete);
                _item.delete = _tmp_1 != 0;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfMark);
                // Every row returned here has mark true, because the WHERE clause kept only
                // non-zero marks.
                _item.mark = _tmp_2 != 0;
                _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _item.modifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
                _item.startChapterId = _cursor.getLong(_cursorIndexOfStartChapterId);
                _item.startParagraphIndex = _cursor.getInt(_cursorIndexOfStartParagraphIndex);
                _item.startElementIndex = _cursor.getInt(_cursorIndexOfStartElementIndex);
                _item.startCharIndex = _cursor.getInt(_cursorIndexOfStartCharIndex);
                _item.endChapterId = _cursor.getLong(_cursorIndexOfEndChapterId);
                _item.endParagraphIndex = _cursor.getInt(_cursorIndexOfEndParagraphIndex);
                _item.endElementIndex = _cursor.getInt(_cursorIndexOfEndElementIndex);
                _item.endCharIndex = _cursor.getInt(_cursorIndexOfEndCharIndex);
                _item.alignChapterId = _cursor.getLong(_cursorIndexOfAlignChapterId);
                _item.alignParagraphIndex = _cursor.getInt(_cursorIndexOfAlignParagraphIndex);
                _item.alignElementIndex = _cursor.getInt(_cursorIndexOfAlignElementIndex);
                _item.alignCharIndex = _cursor.getInt(_cursorIndexOfAlignCharIndex);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<BookNoteModel> getNotesByChapter(long uid, long bookId, String bookPath,
                                                 long endChapterId) {
        // Filters on endChapterId only, so a note starting in chapter 3 and ending in chapter 4 is
        // found when asking for 4, not 3. There is no ORDER BY.
        final String _sql = "select * from book_note where uid = ? and bookId = ? and bookPath = ? and endChapterId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);
        _argIndex = 2;
        _statement.bindLong(_argIndex, bookId);
        _argIndex = 3;
        // A null bookPath again matches nothing, whatever endChapterId is passed.
        if (bookPath == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, bookPath);
        }
        _argIndex = 4;
        // The chapter id is bound last, at position 4, after the text-or-null path.
        _statement.bindLong(_argIndex, endChapterId);
        final Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfBookPath = _cursor.getColumnIndexOrThrow("bookPath");
            final int _cursorIndexOfChapterName = _cursor.getColumnIndexOrThrow("chapterName");
            final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
            final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
            final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
            final int _cursorIndexOfSecret = _cursor.getColumnIndexOrThrow("secret");
            final int _cursorIndexOfDelete = _cursor.getColumnIndexOrThrow("delete");
            final int _cursorIndexOfMark = _cursor.getColumnIndexOrThrow("mark");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
            final int _cursorIndexOfModifyTime = _cursor.getColumnIndexOrThrow("modifyTime");
            final int _cursorIndexOfStartChapterId = _cursor.getColumnIndexOrThrow("startChapterId");
            final int _cursorIndexOfStartParagraphIndex = _cursor.getColumnIndexOrThrow("startParagraphIndex");
            final int _cursorIndexOfStartElementIndex = _cursor.getColumnIndexOrThrow("startElementIndex");
            final int _cursorIndexOfStartCharIndex = _cursor.getColumnIndexOrThrow("startCharIndex");
            final int _cursorIndexOfEndChapterId = _cursor.getColumnIndexOrThrow("endChapterId");
            final int _cursorIndexOfEndParagraphIndex = _cursor.getColumnIndexOrThrow("endParagraphIndex");
            final int _cursorIndexOfEndElementIndex = _cursor.getColumnIndexOrThrow("endElementIndex");
            final int _cursorIndexOfEndCharIndex = _cursor.getColumnIndexOrThrow("endCharIndex");
            final int _cursorIndexOfAlignChapterId = _cursor.getColumnIndexOrThrow("alignChapterId");
            final int _cursorIndexOfAlignParagraphIndex = _cursor.getColumnIndexOrThrow("alignParagraphIndex");
            final int _cursorIndexOfAlignElementIndex = _cursor.getColumnIndexOrThrow("alignElementIndex");
            final int _cursorIndexOfAlignCharIndex = _cursor.getColumnIndexOrThrow("alignCharIndex");
            final List<BookNoteModel> _result = new ArrayList<BookNoteModel>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BookNoteModel _item;
                _item = new BookNoteModel();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.uid = _cursor.getLong(_cursorIndexOfUid);
                _item.bookId = _cursor.getLong(_cursorIndexOfBookId);
                _item.bookPath = _cursor.getString(_cursorIndexOfBookPath);
                _item.chapterName = _cursor.getString(_cursorIndexOfChapterName);
                _item.progress = _cursor.getString(_cursorIndexOfProgress);
                _item.text = _cursor.getString(_cursorIndexOfText);
                _item.note = _cursor.getString(_cursorIndexOfNote);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfSecret);
                _item.secret = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfDelete);
                _item.delete = _tmp_1 != 0;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfMark);
                _item.mark = _tmp_2 != 0;
                _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _item.modifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
                _item.startChapterId = _cursor.getLong(_cursorIndexOfStartChapterId);
                _item.startParagraphIndex = _cursor.getInt(_cursorIndexOfStartParagraphIndex);
                _item.startElementIndex = _cursor.getInt(_cursorIndexOfStartElementIndex);
                _item.startCharIndex = _cursor.getInt(_cursorIndexOfStartCharIndex);
                // Equals the endChapterId argument in every row returned, because the WHERE clause
                // required it.
                _item.endChapterId = _cursor.getLong(_cursorIndexOfEndChapterId);
                _item.endParagraphIndex = _cursor.getInt(_cursorIndexOfEndParagraphIndex);
                _item.endElementIndex = _cursor.getInt(_cursorIndexOfEndElementIndex);
                _item.endCharIndex = _cursor.getInt(_cursorIndexOfEndCharIndex);
                _item.alignChapterId = _cursor.getLong(_cursorIndexOfAlignChapterId);
                _item.alignParagraphIndex = _cursor.getInt(_cursorIndexOfAlignParagraphIndex);
                _item.alignElementIndex = _cursor.getInt(_cursorIndexOfAlignElementIndex);
                _item.alignCharIndex = _cursor.getInt(_cursorIndexOfAlignCharIndex);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<BookNoteModel> getNotesInRange(long uid, long bookId, String bookPath,
                                               long alignChapterId, int alignParagraphIndex,
                                               int alignElementIndex, int alignCharIndex) {
        // Matches one exact align position (chapter, paragraph, element and char), not a span
        // between start and end. It keeps only rows whose note is not NULL and lists the newest
        // modifyTime first. A saved passage with no note text is left out.
        final String _sql = "select * from book_note where uid = ? and bookId = ? and bookPath = ? and alignChapterId = ? and alignParagraphIndex = ? and alignElementIndex = ? and alignCharIndex = ? and note not null order by modifyTime desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 7);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);
        _argIndex = 2;
        _statement.bindLong(_argIndex, bookId);
        _argIndex = 3;
        if (bookPath == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, bookPath);
        }
        _argIndex = 4;
        _statement.bindLong(_argIndex, alignChapterId);
        _argIndex = 5;
        // Int arguments widen to long for binding, so an alignParagraphIndex of 12 is bound as 12;
        // the same holds for the element and char indexes.
        _statement.bindLong(_argIndex, alignParagraphIndex);
        _argIndex = 6;
        _statement.bindLong(_argIndex, alignElementIndex);
        _argIndex = 7;
        _statement.bindLong(_argIndex, alignCharIndex);
        // All seven placeholders are bound by now; a null bookPath at position 3 still makes the
        // result empty.
        final Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfBookPath = _cursor.getColumnIndexOrThrow("bookPath");
            final int _cursorIndexOfChapterName = _cursor.getColumnIndexOrThrow("chapterName");
            final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
            final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
            final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
            final int _cursorIndexOfSecret = _cursor.getColumnIndexOrThrow("secret");
            final int _cursorIndexOfDelete = _cursor.getColumnIndexOrThrow("delete");
            final int _cursorIndexOfMark = _cursor.getColumnIndexOrThrow("mark");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
            final int _cursorIndexOfModifyTime = _cursor.getColumnIndexOrThrow("modifyTime");
            final int _cursorIndexOfStartChapterId = _cursor.getColumnIndexOrThrow("startChapterId");
            final int _cursorIndexOfStartParagraphIndex = _cursor.getColumnIndexOrThrow("startParagraphIndex");
            final int _cursorIndexOfStartElementIndex = _cursor.getColumnIndexOrThrow("startElementIndex");
            final int _cursorIndexOfStartCharIndex = _cursor.getColumnIndexOrThrow("startCharIndex");
            final int _cursorIndexOfEndChapterId = _cursor.getColumnIndexOrThrow("endChapterId");
            final int _cursorIndexOfEndParagraphIndex = _cursor.getColumnIndexOrThrow("endParagraphIndex");
            final int _cursorIndexOfEndElementIndex = _cursor.getColumnIndexOrThrow("endElementIndex");
            final int _cursorIndexOfEndCharIndex = _cursor.getColumnIndexOrThrow("endCharIndex");
            final int _cursorIndexOfAlignChapterId = _cursor.getColumnIndexOrThrow("alignChapterId");
            final int _cursorIndexOfAlignParagraphIndex = _cursor.getColumnIndexOrThrow("alignParagraphIndex");
            final int _cursorIndexOfAlignElementIndex = _cursor.getColumnIndexOrThrow("alignElementIndex");
            final int _cursorIndexOfAlignCharIndex = _cursor.getColumnIndexOrThrow("alignCharIndex");
            final List<BookNoteModel> _result = new ArrayList<BookNoteModel>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BookNoteModel _item;
                _item = new BookNoteModel();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.uid = _cursor.getLong(_cursorIndexOfUid);
                _item.bookId = _cursor.getLong(_cursorIndexOfBookId);
                _item.bookPath = _cursor.getString(_cursorIndexOfBookPath);
                _item.chapterName = _cursor.getString(_cursorIndexOfChapterName);
                _item.progress = _cursor.getString(_cursorIndexOfProgress);
                _item.text = _cursor.getString(_cursorIndexOfText);
                // note is never null in these rows, because of the not null filter in the query.
                _item.note = _cursor.getString(_cursorIndexOfNote);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfSecret);
                _item.secret = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfDelete);
                _item.delete = _tmp_1 != 0;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfMark);
                _item.mark = _tmp_2 != 0;
                _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _item.modifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
                _item.startChapterId = _cursor.getLong(_cursorIndexOfStartChapterId);
                _item.startParagraphIndex = _cursor.getInt(_cursorIndexOfStartParagraphIndex);
                _item.startElementIndex = _cursor.getInt(_cursorIndexOfStartElementIndex);
                _item.startCharIndex = _cursor.getInt(_cursorIndexOfStartCharIndex);
                _item.endChapterId = _cursor.getLong(_cursorIndexOfEndChapterId);
                _item.endParagraphIndex = _cursor.getInt(_cursorIndexOfEndParagraphIndex);
                _item.endElementIndex = _cursor.getInt(_cursorIndexOfEndElementIndex);
                _item.endCharIndex = _cursor.getInt(_cursorIndexOfEndCharIndex);
                _item.alignChapterId = _cursor.getLong(_cursorIndexOfAlignChapterId);
                _item.alignParagraphIndex = _cursor.getInt(_cursorIndexOfAlignParagraphIndex);
                _item.alignElementIndex = _cursor.getInt(_cursorIndexOfAlignElementIndex);
                _item.alignCharIndex = _cursor.getInt(_cursorIndexOfAlignCharIndex);
                _result.add(_item);
            }
            return _result;
        } finally {
            // As in the other readers, the cursor and pooled query are freed even if building a
            // model throws partway through the rows.
            _cursor.close();
            _statement.release();
        }
    }
}
