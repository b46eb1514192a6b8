/*
 * Implements AutoBuyRecordDao on a Room database with SQL written directly against the
 * auto_buy_record table. The constructor builds two statement adapters once; they bind a record's
 * fields into the insert and delete statements. insert and delete run those adapters inside a
 * transaction. Both queries bind their arguments into a pooled RoomSQLiteQuery and read the cursor
 * column by column into new AutoBuyRecord objects. They close the cursor and release the statement
 * in finally, and each returned record gets its id from the _id column.
 */
package com.lanrera.zxbook.user.setting.record;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class AutoBuyRecordDaoImpl implements AutoBuyRecordDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter deletionAdapter;

    public AutoBuyRecordDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<AutoBuyRecord>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE overwrites a row that has the same _id. nullif(?, 0) turns an
                // id of 0 into NULL, so a new record with id 0 gets a key from SQLite when _id is
                // an integer primary key. The new key is not written back to the record.
                return "INSERT OR REPLACE INTO `auto_buy_record`(`_id`,`uid`,`bookId`,`bookName`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AutoBuyRecord value) {
                // Parameter indexes 1 to 4 follow the column order written in createQuery.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.uid);
                stmt.bindLong(3, value.bookId);
                // A null name is bound as SQL NULL, because bindString does not accept null.
                if (value.bookName == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.bookName);
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<AutoBuyRecord>(database) {
            @Override
            public String createQuery() {
                // Rows are matched only by _id, so a record passed to delete must carry the id
                // that a query filled in. A record built by hand keeps id 0.
                return "DELETE FROM `auto_buy_record` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AutoBuyRecord value) {
                stmt.bindLong(1, value.id);
            }
        };
    }

    @Override
    public void insert(AutoBuyRecord history) {
        // setTransactionSuccessful is reached only if insert does not throw. endTransaction in
        // finally then commits, or otherwise rolls back.
        this.database.beginTransaction();

        try {
            this.insertionAdapter.insert(history);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void delete(List<AutoBuyRecord> histories) {
        this.database.beginTransaction();

        try {
            // handleMultiple runs the delete statement once per record, all within this one
            // transaction, so either all the deletes take effect or none do.
            this.deletionAdapter.handleMultiple(histories);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public List<AutoBuyRecord> queryByUid(long uid) {
        final String _sql = "SELECT * FROM auto_buy_record WHERE uid = ?";
        // acquire takes a statement with room for one argument from Room's pool; release in the
        // finally block returns it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);

        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);

        final Cursor _cursor = this.database.query(_statement);

        List<AutoBuyRecord> _result;
        try {
            // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
            // throws if any of the four columns is absent.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("bookName");

            // The list is sized from the row count, and an empty result gives an empty list, not
            // null.
            _result = new ArrayList<AutoBuyRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AutoBuyRecord _item;
                final long _tmpUid;
                _tmpUid = _cursor.getLong(_cursorIndexOfUid);
                final long _tmpBookId;
                _tmpBookId = _cursor.getLong(_cursorIndexOfBookId);
                final String _tmpBookName;
                // getString returns null for a NULL bookName, matching the way insert stores a
                // null name.
                _tmpBookName = _cursor.getString(_cursorIndexOfBookName);
                _item = new AutoBuyRecord(_tmpUid, _tmpBookId, _tmpBookName);
                final long _tmpId;
                // id is not a constructor argument, so it is assigned after the record is built.
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.id = _tmpId;
                _result.add(_item);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    @Override
    public List<AutoBuyRecord> queryByUidAndBookIds(long uid, long[] bookIds) {
        // The IN list needs one placeholder per book id, so the SQL is built on every call. For
        // example, bookIds {7, 9} gives "... uid = ? and bookId in (?,?)" with 3 arguments in
        // total.
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM auto_buy_record WHERE uid = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" and bookId in (");
        final int _inputSize = bookIds.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 1 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);

        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);
        // Book ids take argument slots from 2 onward, after uid in slot 1. With {7, 9}, 7 goes to
        // slot 2 and 9 to slot 3.
        _argIndex = 2;
        for (long _item : bookIds) {
            _statement.bindLong(_argIndex, _item);
            ++_argIndex;
        }

        final Cursor _cursor = this.database.query(_statement);

        List<AutoBuyRecord> _result;
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("bookName");

            // Rows are mapped exactly as in queryByUid, including setting id after construction.
            _result = new ArrayList<AutoBuyRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AutoBuyRecord _item_1;
                final long _tmpUid;
                _tmpUid = _cursor.getLong(_cursorIndexOfUid);
                final long _tmpBookId;
                _tmpBookId = _cursor.getLong(_cursorIndexOfBookId);
                final String _tmpBookName;
                _tmpBookName = _cursor.getString(_cursorIndexOfBookName);
                _item_1 = new AutoBuyRecord(_tmpUid, _tmpBookId, _tmpBookName);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item_1.id = _tmpId;
                _result.add(_item_1);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }
}
