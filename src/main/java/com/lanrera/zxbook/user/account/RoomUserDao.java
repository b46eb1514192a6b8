/*
 * Maps User objects to and from the user table through Room's support SQLite API. The constructor
 * builds two reusable statement adapters. One binds all seventeen columns for an insert that
 * replaces any row with the same _id, and the other binds only _id for deletion. insertUser and
 * deleteUser run their adapter inside a transaction. getUser reads a single row and rebuilds a
 * User from its columns, returning null when the table is empty.
 */
package com.lanrera.zxbook.user.account;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

public class RoomUserDao implements UserDao {
    /**
     * Database that every statement and transaction in this class runs against.
     */
    private final RoomDatabase __db;
    /**
     * Room adapter that prepares the insert SQL and binds a User to it for each insertUser call.
     */
    private final EntityInsertionAdapter __insertionAdapterOfUser;

    /**
     * Adapter for the delete statement, bound from the entity's id.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUser;

    public RoomUserDao(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means inserting a User whose _id already exists overwrites that row
                // instead of failing with a constraint error.
                return "INSERT OR REPLACE INTO `user`(`_id`,`thirdPartyId`,`phone`,`status`,`sex`,`phoneRegion`,`nickname`,`icon`,`safePassword`,`createFrom`,`createIp`,`lmodifyIp`,`accessToken`,`refreshToken`,`lmodify`,`createTime`,`grantTypesStr`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, User value) {
                // Placeholders are 1-based and follow the column list above: _id is 1 and
                // grantTypesStr is 17, so reordering either side requires changing both.
                stmt.bindLong(1, value.id);
                // Each nullable string column binds SQL NULL when its field is null, while
                // primitive fields such as status and sex are bound directly.
                if (value.thirdPartyId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.thirdPartyId);
                }
                if (value.phone == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.phone);
                }
                stmt.bindLong(4, value.status);
                stmt.bindLong(5, value.sex);
                if (value.phoneRegion == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.phoneRegion);
                }
                if (value.nickname == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.nickname);
                }
                if (value.icon == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.icon);
                }
                if (value.safePassword == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.safePassword);
                }
                if (value.createFrom == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.createFrom);
                }
                if (value.createIp == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.createIp);
                }
                if (value.lmodifyIp == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.lmodifyIp);
                }
                if (value.accessToken == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.accessToken);
                }
                if (value.refreshToken == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.refreshToken);
                }
                // lmodify and createTime are bound as longs, matching the getLong reads in
                // getUser.
                stmt.bindLong(15, value.lmodify);
                stmt.bindLong(16, value.createTime);
                // grantTypesStr is read through its getter, unlike the other columns, which are
                // read as fields.
                if (value.getGrantTypesStr() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getGrantTypesStr());
                }
            }
        };
        this.__deletionAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
            @Override
            public String createQuery() {
                // Deletion matches only the primary key, so other fields of the passed User do not
                // affect which row is removed.
                return "DELETE FROM `user` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, User value) {
                stmt.bindLong(1, value.id);
            }
        };
    }

    @Override
    public void insertUser(User user) {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally
        // rolls the write back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfUser.insert(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteUser(User user) {
        // Same transaction pattern as insertUser, so a failed delete is rolled back when the
        // transaction ends.
        __db.beginTransaction();
        try {
            __deletionAdapterOfUser.handle(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public User getUser() {
        // There is no ORDER BY, so if the table ever holds several rows, the query does not fix
        // which one comes back.
        final String _sql = "SELECT * from user LIMIT 1";
        // Acquires a pooled query object with zero bind arguments; it must be released in finally.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = __db.query(_statement);
        try {
            // Column indices are looked up by name once. A missing column makes
            // getColumnIndexOrThrow throw IllegalArgumentException before any row is read.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfThirdPartyId = _cursor.getColumnIndexOrThrow("thirdPartyId");
            final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
            final int _cursorIndexOfPhoneRegion = _cursor.getColumnIndexOrThrow("phoneRegion");
            final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfSafePassword = _cursor.getColumnIndexOrThrow("safePassword");
            final int _cursorIndexOfCreateFrom = _cursor.getColumnIndexOrThrow("createFrom");
            final int _cursorIndexOfCreateIp = _cursor.getColumnIndexOrThrow("createIp");
            final int _cursorIndexOfLmodifyIp = _cursor.getColumnIndexOrThrow("lmodifyIp");
            final int _cursorIndexOfAccessToken = _cursor.getColumnIndexOrThrow("accessToken");
            final int _cursorIndexOfRefreshToken = _cursor.getColumnIndexOrThrow("refreshToken");
            final int _cursorIndexOfLmodify = _cursor.getColumnIndexOrThrow("lmodify");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
            final int _cursorIndexOfGrantTypesStr = _cursor.getColumnIndexOrThrow("grantTypesStr");
            final User _result;
            // moveToFirst is false on an empty result, which is how getUser reports that no user
            // is stored.
            if (_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpThirdPartyId;
                _tmpThirdPartyId = _cursor.getString(_cursorIndexOfThirdPartyId);
                final String _tmpPhone;
                _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                final int _tmpSex;
                _tmpSex = _cursor.getInt(_cursorIndexOfSex);
                final String _tmpPhoneRegion;
                _tmpPhoneRegion = _cursor.getString(_cursorIndexOfPhoneRegion);
                final String _tmpNickname;
                _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                final String _tmpSafePassword;
                _tmpSafePassword = _cursor.getString(_cursorIndexOfSafePassword);
                final String _tmpCreateFrom;
                _tmpCreateFrom = _cursor.getString(_cursorIndexOfCreateFrom);
                final String _tmpCreateIp;
                _tmpCreateIp = _cursor.getString(_cursorIndexOfCreateIp);
                final String _tmpLmodifyIp;
                _tmpLmodifyIp = _cursor.getString(_cursorIndexOfLmodifyIp);
                final String _tmpAccessToken;
                // Token columns are returned exactly as stored, with no decoding here.
                _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
                final String _tmpRefreshToken;
                _tmpRefreshToken = _cursor.getString(_cursorIndexOfRefreshToken);
                final long _tmpLmodify;
                _tmpLmodify = _cursor.getLong(_cursorIndexOfLmodify);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                final String _tmpGrantTypesStr;
                _tmpGrantTypesStr = _cursor.getString(_cursorIndexOfGrantTypesStr);
                // Arguments go to the User constructor in table column order, with grantTypesStr
                // as the raw stored string.
                _result = new User(_tmpId, _tmpThirdPartyId, _tmpPhone, _tmpStatus, _tmpSex, _tmpPhoneRegion, _tmpNickname, _tmpIcon, _tmpSafePassword, _tmpCreateFrom, _tmpCreateIp, _tmpLmodifyIp, _tmpAccessToken, _tmpRefreshToken, _tmpLmodify, _tmpCreateTime, _tmpGrantTypesStr);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Both steps run even when reading throws, so the cursor is closed and the query
            // object returned to its pool.
            _cursor.close();
            _statement.release();
        }
    }
}
