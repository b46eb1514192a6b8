/*
 * Stores and reads three kinds of reading records in SQLite through Room's adapter and query
 * classes: per-session read times, per-chapter read histories and per-day totals. The constructor
 * builds one insert, delete or update adapter per table, and each adapter pairs a SQL statement
 * with a bind method that copies entity fields into the statement's numbered placeholders. Each
 * write method runs one adapter inside a database transaction. Each read method binds its
 * arguments to a RoomSQLiteQuery, walks the cursor and copies each column into a new entity.
 * Everything runs synchronously on the caller's thread, so the caller picks the thread.
 */
package com.lanrera.zxbook.reader.stats;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * All adapters share the one database passed to the constructor. They are created once per DAO
 * instance and held for its lifetime.
 */
public class ReadStatsDaoImpl implements ReadTimeDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter __insertionAdapterOfReadTime;
  private final EntityInsertionAdapter __insertionAdapterOfReadHistory;
  private final EntityInsertionAdapter __insertionAdapterOfTotalReadTime;
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfReadTime;
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfReadHistory;
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfTotalReadTime;
  /**
   * Update adapters exist only for read_time and total_read_time. Here, read_history rows are only
   * inserted, listed and deleted.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfReadTime;
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTotalReadTime;

  public ReadStatsDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReadTime = new EntityInsertionAdapter<ReadTime>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an entity whose id was never given a value
        // goes in with a NULL _id rather than 0. A nonzero id is stored as given, and OR REPLACE
        // then overwrites any row that clashes on a unique or primary key.
        return "INSERT OR REPLACE INTO `read_time`(`_id`,`uid`,`day`,`bookId`,`startTime`,`endTime`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReadTime value) {
        // Placeholder numbers follow the column list in the query (1 is _id, 3 is day, and so on).
        // Changing either side alone shifts every later value into the wrong column.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.uid);
        // day is the only field given a null check, and a null day is stored as SQL NULL.
        if (value.day == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.day);
        }
        stmt.bindLong(4, value.bookId);
        stmt.bindLong(5, value.startTime);
        stmt.bindLong(6, value.endTime);
      }
    };
    this.__insertionAdapterOfReadHistory = new EntityInsertionAdapter<ReadHistory>(__db) {
      @Override
      public String createQuery() {
        // Uses the same zero-to-NULL id rule as read_time. This table has no day column, so every
        // value binds as a long.
        return "INSERT OR REPLACE INTO `read_history`(`_id`,`uid`,`bookId`,`chapterId`,`startTime`,`endTime`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReadHistory value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.uid);
        stmt.bindLong(3, value.bookId);
        stmt.bindLong(4, value.chapterId);
        stmt.bindLong(5, value.startTime);
        stmt.bindLong(6, value.endTime);
      }
    };
    this.__insertionAdapterOfTotalReadTime = new EntityInsertionAdapter<TotalReadTime>(__db) {
      @Override
      public String createQuery() {
        // Uses the same id rule. Placeholders 1 to 5 are _id, uid, day, totalTime and
        // freeTotalTime, in that order.
        return "INSERT OR REPLACE INTO `total_read_time`(`_id`,`uid`,`day`,`totalTime`,`freeTotalTime`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TotalReadTime value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.uid);
        if (value.day == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.day);
        }
        stmt.bindLong(4, value.totalTime);
        stmt.bindLong(5, value.freeTotalTime);
      }
    };
    // Deletes match on _id alone, so only the entity's id matters. An id with no matching row
    // deletes nothing and raises no SQL error.
    this.__deletionAdapterOfReadTime = new EntityDeletionOrUpdateAdapter<ReadTime>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `read_time` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReadTime value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__deletionAdapterOfReadHistory = new EntityDeletionOrUpdateAdapter<ReadHistory>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `read_history` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReadHistory value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__deletionAdapterOfTotalReadTime = new EntityDeletionOrUpdateAdapter<TotalReadTime>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `total_read_time` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TotalReadTime value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfReadTime = new EntityDeletionOrUpdateAdapter<ReadTime>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT rewrites every column, _id included, and selects the row by the id bound
        // at placeholder 7. Both values come from value.id, so the key itself never changes. If a
        // constraint fails, the statement aborts and throws, and updateReadTime's finally block
        // then ends the transaction without committing.
        return "UPDATE OR ABORT `read_time` SET `_id` = ?,`uid` = ?,`day` = ?,`bookId` = ?,`startTime` = ?,`endTime` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReadTime value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.uid);
        if (value.day == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.day);
        }
        stmt.bindLong(4, value.bookId);
        stmt.bindLong(5, value.startTime);
        stmt.bindLong(6, value.endTime);
        // Placeholder 7 is the WHERE key. An id with no stored row matches nothing, so the call
        // changes no data.
        stmt.bindLong(7, value.id);
      }
    };
    this.__updateAdapterOfTotalReadTime = new EntityDeletionOrUpdateAdapter<TotalReadTime>(__db) {
      @Override
      public String createQuery() {
        // Follows the same pattern for totals, with placeholder 6 repeating the id as the WHERE
        // key.
        return "UPDATE OR ABORT `total_read_time` SET `_id` = ?,`uid` = ?,`day` = ?,`totalTime` = ?,`freeTotalTime` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TotalReadTime value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.uid);
        if (value.day == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.day);
        }
        stmt.bindLong(4, value.totalTime);
        stmt.bindLong(5, value.freeTotalTime);
        stmt.bindLong(6, value.id);
      }
    };
  }

  @Override
  public void insertReadTime(ReadTime readTime) {
    // Each write follows begin, run, mark successful, end. endTransaction commits only if
    // setTransactionSuccessful ran. If the adapter throws, that call is skipped and the finally
    // block rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfReadTime.insert(readTime);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertReadHistory(ReadHistory readHistory) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfReadHistory.insert(readHistory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertTotalReadTime(TotalReadTime totalReadTime) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfTotalReadTime.insert(totalReadTime);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteReadTimes(ReadTime... readTimes) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per element inside this one transaction. Either every
      // listed row is removed or, on an exception, none are. An empty array deletes nothing.
      __deletionAdapterOfReadTime.handleMultiple(readTimes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteReadHistories(ReadHistory... readHistories) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfReadHistory.handleMultiple(readHistories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTotalReadTimes(List<TotalReadTime> totalReadTimes) {
    __db.beginTransaction();
    try {
      // Takes a List rather than varargs, but the same all-or-nothing deletion applies.
      __deletionAdapterOfTotalReadTime.handleMultiple(totalReadTimes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateReadTime(ReadTime readTime) {
    __db.beginTransaction();
    try {
      // handle runs the single update, with the same commit-or-rollback rule as the inserts.
      __updateAdapterOfReadTime.handle(readTime);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateTotalReadTime(TotalReadTime totalReadTime) {
    __db.beginTransaction();
    try {
      __updateAdapterOfTotalReadTime.handle(totalReadTime);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long count() {
    final String _sql = "SELECT COUNT(*) from read_time";
    // acquire takes a query object from Room's shared pool, sized for the number of arguments
    // (zero here). The finally block closes the cursor and releases the query even when reading
    // throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      // COUNT(*) yields one row, so the 0 branch only covers a cursor that unexpectedly has no
      // rows.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ReadTime getReadTime(long uid) {
    // There is no ORDER BY, so if a uid has several rows, which one is returned is not fixed.
    // ReaderStatsManager inserts a new session row only when this returns null.
    final String _sql = "SELECT * from read_time WHERE uid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException when the result lacks a column, so a
      // renamed column fails here before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("day");
      final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
      final ReadTime _result;
      if (_cursor.moveToFirst()) {
        _result = new ReadTime();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.uid = _cursor.getLong(_cursorIndexOfUid);
        _result.day = _cursor.getString(_cursorIndexOfDay);
        _result.bookId = _cursor.getLong(_cursorIndexOfBookId);
        _result.startTime = _cursor.getLong(_cursorIndexOfStartTime);
        _result.endTime = _cursor.getLong(_cursorIndexOfEndTime);
      } else {
        // No matching row yields null, not an empty entity.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ReadTime getReadTimeByDay(long uid, String day) {
    // Picks the latest-ending row for the uid on that day. A null day is compared as day = NULL,
    // which is never true in SQL, so a null day always gives null.
    final String _sql = "SELECT * FROM read_time WHERE uid = ? AND day = ? ORDER BY endTime DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    if (day == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, day);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("day");
      final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
      final ReadTime _result;
      if (_cursor.moveToFirst()) {
        _result = new ReadTime();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.uid = _cursor.getLong(_cursorIndexOfUid);
        _result.day = _cursor.getString(_cursorIndexOfDay);
        _result.bookId = _cursor.getLong(_cursorIndexOfBookId);
        _result.startTime = _cursor.getLong(_cursorIndexOfStartTime);
        _result.endTime = _cursor.getLong(_cursorIndexOfEndTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ReadHistory> getReadHistories(long uid) {
    final String _sql = "SELECT * from read_history WHERE uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
      final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
      // The list is presized to the row count. It comes back empty, never null, when the uid has
      // no rows, and rows keep whatever order SQLite returns.
      final List<ReadHistory> _result = new ArrayList<ReadHistory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ReadHistory _item;
        _item = new ReadHistory();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.uid = _cursor.getLong(_cursorIndexOfUid);
        _item.bookId = _cursor.getLong(_cursorIndexOfBookId);
        _item.chapterId = _cursor.getLong(_cursorIndexOfChapterId);
        _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TotalReadTime> getTotalReadTimes(long uid) {
    final String _sql = "SELECT * from total_read_time WHERE uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("day");
      final int _cursorIndexOfTotalTime = _cursor.getColumnIndexOrThrow("totalTime");
      final int _cursorIndexOfFreeTotalTime = _cursor.getColumnIndexOrThrow("freeTotalTime");
      // Follows the same list rule as getReadHistories: one TotalReadTime per row, and an empty
      // list when there are none.
      final List<TotalReadTime> _result = new ArrayList<TotalReadTime>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TotalReadTime _item;
        _item = new TotalReadTime();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.uid = _cursor.getLong(_cursorIndexOfUid);
        _item.day = _cursor.getString(_cursorIndexOfDay);
        _item.totalTime = _cursor.getLong(_cursorIndexOfTotalTime);
        _item.freeTotalTime = _cursor.getLong(_cursorIndexOfFreeTotalTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TotalReadTime getTotalReadTime(long uid, String day) {
    // Looks up one day's total. As in getReadTimeByDay, a null day matches nothing and yields
    // null.
    final String _sql = "SELECT * from total_read_time WHERE uid = ? AND day = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    if (day == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, day);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("day");
      final int _cursorIndexOfTotalTime = _cursor.getColumnIndexOrThrow("totalTime");
      final int _cursorIndexOfFreeTotalTime = _cursor.getColumnIndexOrThrow("freeTotalTime");
      final TotalReadTime _result;
      if (_cursor.moveToFirst()) {
        _result = new TotalReadTime();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.uid = _cursor.getLong(_cursorIndexOfUid);
        _result.day = _cursor.getString(_cursorIndexOfDay);
        _result.totalTime = _cursor.getLong(_cursorIndexOfTotalTime);
        _result.freeTotalTime = _cursor.getLong(_cursorIndexOfFreeTotalTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
