/*
 * Maps NotificationRecord objects to rows of the update_notification_record table through Room
 * statement adapters and hand-written cursor reading. The constructor builds each adapter once,
 * pairing an SQL string with a bind method that fills its placeholders from record fields in
 * column order. The record's enabled flag lives in the `accepted` column as an integer, written as
 * 1 or 0 and read back as true for any nonzero value. Query methods take a pooled RoomSQLiteQuery,
 * bind arguments, copy cursor rows into a new list and release cursor and statement in a finally
 * block.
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

public class UpdateNotificationRecordDaoImpl implements NotificationRecordDao {
    /**
     * Shared by every adapter and method here; it supplies transactions, query execution and the
     * compiled statements the adapters reuse.
     */
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfNotificationRecord;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfNotificationRecord;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfNotificationRecord;

    public UpdateNotificationRecordDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfNotificationRecord = new EntityInsertionAdapter<NotificationRecord>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a fresh rowid, while
                // OR REPLACE makes a nonzero id overwrite the existing row; for example id 0 adds
                // a new row and id 5 replaces row 5.
                return "INSERT OR REPLACE INTO `update_notification_record`(`_id`,`uid`,`bookId`,`accepted`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, NotificationRecord value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.uid);
                stmt.bindLong(3, value.bookId);
                final int _tmp;
                // Booleans are stored as integers: true binds 1 and false binds 0.
                _tmp = value.enabled ? 1 : 0;
                stmt.bindLong(4, _tmp);
            }
        };
        this.__deletionAdapterOfNotificationRecord = new EntityDeletionOrUpdateAdapter<NotificationRecord>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `update_notification_record` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, NotificationRecord value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__updateAdapterOfNotificationRecord = new EntityDeletionOrUpdateAdapter<NotificationRecord>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation fail this statement and undo its changes.
                return "UPDATE OR ABORT `update_notification_record` SET `_id` = ?,`uid` = ?,`bookId` = ?,`accepted` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, NotificationRecord value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.uid);
                stmt.bindLong(3, value.bookId);
                final int _tmp;
                _tmp = value.enabled ? 1 : 0;
                stmt.bindLong(4, _tmp);
                // The fifth placeholder is the WHERE key, bound to the same id as the first, so a
                // row keeps its key and matches itself.
                stmt.bindLong(5, value.id);
            }
        };
    }

    @Override
    public void insert(NotificationRecord record) {
        // setTransactionSuccessful is reached only if the insert does not throw; endTransaction in
        // finally then either commits or rolls back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfNotificationRecord.insert(record);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(NotificationRecord... records) {
        __db.beginTransaction();
        try {
            __updateAdapterOfNotificationRecord.handleMultiple(records);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<NotificationRecord> queryByUid(long uid) {
        final String _sql = "SELECT * FROM update_notification_record WHERE uid = ?";
        // The second argument is the placeholder count, here 1 for uid; the pooled statement goes
        // back to the pool in the finally block and must not be used after that.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are resolved once before the loop; getColumnIndexOrThrow throws
            // IllegalArgumentException if a column is absent from the result.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfEnabled = _cursor.getColumnIndexOrThrow("accepted");
            // The list is sized to the row count; it is empty, not null, when no row matches.
            final List<NotificationRecord> _result = new ArrayList<NotificationRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final long _tmpUid;
                _tmpUid = _cursor.getLong(_cursorIndexOfUid);
                final long _tmpBookId;
                _tmpBookId = _cursor.getLong(_cursorIndexOfBookId);
                final boolean _tmpEnabled;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfEnabled);
                _tmpEnabled = _tmp != 0;
                // The constructor takes uid, bookId and enabled only, so the row key is copied
                // into id afterwards.
                final NotificationRecord _item = new NotificationRecord(_tmpUid, _tmpBookId, _tmpEnabled);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.id = _tmpId;
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before its statement goes back to the pool.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<NotificationRecord> queryByUidAndBookIds(long uid, long[] bookIds) {
        // The SQL is built on every call because the IN list needs one placeholder per book id;
        // for bookIds {7, 9} it becomes "... uid = ? and bookId in (?,?)" with three arguments. A
        // null array throws NullPointerException when its length is read.
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM update_notification_record WHERE uid = ");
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
        // Book ids start at index 2 because index 1 holds uid; with {7, 9}, 7 binds to 2 and 9 to
        // 3.
        _argIndex = 2;
        for (long _item : bookIds) {
            _statement.bindLong(_argIndex, _item);
            _argIndex++;
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfEnabled = _cursor.getColumnIndexOrThrow("accepted");
            final List<NotificationRecord> _result = new ArrayList<NotificationRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final long _tmpUid;
                _tmpUid = _cursor.getLong(_cursorIndexOfUid);
                final long _tmpBookId;
                _tmpBookId = _cursor.getLong(_cursorIndexOfBookId);
                final boolean _tmpEnabled;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfEnabled);
                _tmpEnabled = _tmp != 0;
                final NotificationRecord _item_1 = new NotificationRecord(_tmpUid, _tmpBookId, _tmpEnabled);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item_1.id = _tmpId;
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
