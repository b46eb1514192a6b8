/*
 * Implements the chapter DAO on a Room database. The constructor builds two reusable adapters, one
 * for insert and one for delete, each pairing its SQL with a binder for a LocalTextChapter. insert
 * and delete run their whole batch inside one transaction. queryByPath binds the path to a pooled
 * query and reads each cursor row into a new LocalTextChapter. It closes the cursor and returns
 * the statement to the pool even if mapping throws.
 */
package com.lanrera.zxbook.reader.model.local;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class LocalTextChapterDaoImpl implements LocalTextChapterDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfLocalTextChapter;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLocalTextChapter;

    public LocalTextChapterDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLocalTextChapter = new EntityInsertionAdapter<LocalTextChapter>(__db) {
            public String createQuery() {
                // INSERT OR REPLACE overwrites a row that clashes on a key instead of failing.
                // nullif turns an id of 0 into NULL, so new rows are not stored under key 0.
                return "INSERT OR REPLACE INTO `local_text_chapter`(`_id`,`chapterId`,`name`,`path`,`start`,`end`,`length`,`ori_file_path`,`charset`,`paragraph`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }

            // Placeholder numbers follow the column list, so originalPath goes to slot 8, which is
            // ori_file_path. Null strings take bindNull because bindString does not accept null.
            public void bind(SupportSQLiteStatement stmt, LocalTextChapter value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.chapterId);
                if (value.name == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.name);
                }

                if (value.path == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.path);
                }

                stmt.bindLong(5, value.start);
                stmt.bindLong(6, value.end);
                stmt.bindLong(7, value.length);
                if (value.originalPath == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.originalPath);
                }

                if (value.charset == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.charset);
                }

                stmt.bindLong(10, value.paragraph);
            }
        };
        // Deletes match on _id alone; the other fields of each chapter are ignored.
        this.__deletionAdapterOfLocalTextChapter = new EntityDeletionOrUpdateAdapter<LocalTextChapter>(__db) {
            public String createQuery() {
                return "DELETE FROM `local_text_chapter` WHERE `_id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, LocalTextChapter value) {
                stmt.bindLong(1, value.id);
            }
        };
    }

    /**
     * If any row fails, setTransactionSuccessful is skipped and endTransaction rolls back the
     * whole batch, so no partial list is stored. delete below behaves the same way.
     */
    public void insert(List<LocalTextChapter> list) {
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfLocalTextChapter.insert(list);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    public void delete(List<LocalTextChapter> list) {
        this.__db.beginTransaction();

        try {
            this.__deletionAdapterOfLocalTextChapter.handleMultiple(list);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    public List<LocalTextChapter> queryByPath(String path) {
        final String _sql = "select * from local_text_chapter where ori_file_path = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null path is bound as NULL. Because "= NULL" never matches in SQL, that query returns
        // an empty list.
        if (path == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, path);
        }

        final Cursor _cursor = this.__db.query(_statement);

        List<LocalTextChapter> _result;
        try {
            // Columns are looked up by name, and a missing column throws IllegalArgumentException
            // before any row is read.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
            int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
            int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
            int _cursorIndexOfLength = _cursor.getColumnIndexOrThrow("length");
            int _cursorIndexOfOriginalPath = _cursor.getColumnIndexOrThrow("ori_file_path");
            int _cursorIndexOfCharset = _cursor.getColumnIndexOrThrow("charset");
            int _cursorIndexOfParagraph = _cursor.getColumnIndexOrThrow("paragraph");
            _result = new ArrayList<>(_cursor.getCount());

            while (_cursor.moveToNext()) {
                LocalTextChapter _item = new LocalTextChapter();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.chapterId = _cursor.getLong(_cursorIndexOfChapterId);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.path = _cursor.getString(_cursorIndexOfPath);
                _item.start = _cursor.getLong(_cursorIndexOfStart);
                _item.end = _cursor.getLong(_cursorIndexOfEnd);
                _item.length = _cursor.getInt(_cursorIndexOfLength);
                _item.originalPath = _cursor.getString(_cursorIndexOfOriginalPath);
                _item.charset = _cursor.getString(_cursorIndexOfCharset);
                _item.paragraph = _cursor.getInt(_cursorIndexOfParagraph);
                _result.add(_item);
            }
        } finally {
            // Runs on success and on failure, so the cursor is closed and the pooled statement is
            // given back in every case.
            _cursor.close();
            _statement.release();
        }

        return _result;
    }
}
