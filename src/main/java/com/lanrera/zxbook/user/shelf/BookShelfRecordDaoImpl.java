/*
 * Stores and reads bookshelf records in the book_shelf_record table through a Room database. The
 * constructor builds three statement adapters, one each for insert, delete and update. Every write
 * method runs one adapter over its whole batch inside a single transaction. The two query methods
 * build their SQL text on each call, because the number of IN placeholders depends on the array
 * lengths. They bind arguments in placeholder order and copy each cursor row into a new
 * BookShelfRecord. Bind positions and cursor reads must stay matched to the column lists written
 * in the SQL strings.
 */
package com.lanrera.zxbook.user.shelf;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The unchecked warnings are suppressed because the adapter fields are declared with raw types
 * while the instances are typed to BookShelfRecord.
 */
@SuppressWarnings("unchecked")
public class BookShelfRecordDaoImpl implements BookShelfRecordDao {
  /**
   * Shared by the adapters and both queries; each write method opens and closes its own
   * transaction on it.
   */
  private final RoomDatabase __db;
  /**
   * Writes all 19 columns. It is built once in the constructor and reused by both insert
   * overloads.
   */
  private final EntityInsertionAdapter __insertionAdapterOfBookShelfRecord;
  /**
   * Matches rows on _id alone, so only the id of a passed record matters for deletion.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBookShelfRecord;
  /**
   * Rewrites every column of the row whose _id equals the record's id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfBookShelfRecord;

  /**
   * Only stores the handle and builds the adapters; no SQL runs until a method is called.
   */
  public BookShelfRecordDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBookShelfRecord = new EntityInsertionAdapter<BookShelfRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds NULL in place of an id of 0, so a record whose id is still 0 is not
        // stored with 0 as its key, while a nonzero id is written as given. OR REPLACE makes a
        // uniqueness clash delete the existing row and insert this one instead of failing.
        return "INSERT OR REPLACE INTO `book_shelf_record`(`_id`,`bookId`,`uid`,`bookName`,`lastUpdateChapter`,`folderName`,`auth`,`path`,`image`,`bookType`,`status`,`addTime`,`isUpdate`,`updateChapters`,`chapterId`,`paragraphIndex`,`wordIndex`,`charIndex`,`bookMark`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookShelfRecord value) {
        // Positions 1 to 19 follow the column order in createQuery; moving a column in one without
        // the other would write values into the wrong columns.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.bookId);
        stmt.bindLong(3, value.uid);
        // Each string column binds SQL NULL for a null field rather than passing null to
        // bindString.
        if (value.bookName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.bookName);
        }
        stmt.bindLong(5, value.lastUpdateChapter);
        if (value.folderName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.folderName);
        }
        if (value.auth == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.auth);
        }
        if (value.path == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.path);
        }
        if (value.image == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.image);
        }
        stmt.bindLong(10, value.bookType);
        stmt.bindLong(11, value.status);
        stmt.bindLong(12, value.addTime);
        final int _tmp;
        // The boolean is stored as 1 or 0; both queries read any nonzero value back as true.
        _tmp = value.isUpdate ? 1 : 0;
        stmt.bindLong(13, _tmp);
        stmt.bindLong(14, value.updateChapters);
        stmt.bindLong(15, value.chapterId);
        stmt.bindLong(16, value.paragraphIndex);
        stmt.bindLong(17, value.wordIndex);
        stmt.bindLong(18, value.charIndex);
        if (value.bookMark == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.bookMark);
        }
      }
    };
    this.__deletionAdapterOfBookShelfRecord = new EntityDeletionOrUpdateAdapter<BookShelfRecord>(__db) {
      @Override
      public String createQuery() {
        // Only the record's id is bound, so a record whose id matches no row deletes nothing.
        return "DELETE FROM `book_shelf_record` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookShelfRecord value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfBookShelfRecord = new EntityDeletionOrUpdateAdapter<BookShelfRecord>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure end this statement with an error instead of
        // replacing another row. Setting _id to the same value it is matched on leaves the key
        // unchanged.
        return "UPDATE OR ABORT `book_shelf_record` SET `_id` = ?,`bookId` = ?,`uid` = ?,`bookName` = ?,`lastUpdateChapter` = ?,`folderName` = ?,`auth` = ?,`path` = ?,`image` = ?,`bookType` = ?,`status` = ?,`addTime` = ?,`isUpdate` = ?,`updateChapters` = ?,`chapterId` = ?,`paragraphIndex` = ?,`wordIndex` = ?,`charIndex` = ?,`bookMark` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookShelfRecord value) {
        // Positions 1 to 19 use the same order and null handling as the insert binding.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.bookId);
        stmt.bindLong(3, value.uid);
        if (value.bookName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.bookName);
        }
        stmt.bindLong(5, value.lastUpdateChapter);
        if (value.folderName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.folderName);
        }
        if (value.auth == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.auth);
        }
        if (value.path == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.path);
        }
        if (value.image == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.image);
        }
        stmt.bindLong(10, value.bookType);
        stmt.bindLong(11, value.status);
        stmt.bindLong(12, value.addTime);
        final int _tmp;
        _tmp = value.isUpdate ? 1 : 0;
        stmt.bindLong(13, _tmp);
        stmt.bindLong(14, value.updateChapters);
        stmt.bindLong(15, value.chapterId);
        stmt.bindLong(16, value.paragraphIndex);
        stmt.bindLong(17, value.wordIndex);
        stmt.bindLong(18, value.charIndex);
        if (value.bookMark == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.bookMark);
        }
        // Position 20 fills the WHERE clause. For example, a record with id 7 rewrites only the
        // row with _id 7, and an id that matches no row changes nothing.
        stmt.bindLong(20, value.id);
      }
    };
  }

  @Override
  public void insert(BookShelfRecord... records) {
    // The transaction is marked successful only after every record is written. If the adapter
    // throws, endTransaction in the finally block runs without that mark, and the whole batch is
    // rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBookShelfRecord.insert(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Behaves like the array overload, with the same all-or-nothing transaction around the list.
   */
  @Override
  public void insert(List<BookShelfRecord> records) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfBookShelfRecord.insert(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(BookShelfRecord... records) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete statement once per record. The affected-row count it
      // returns is not used, so records with no matching row go unreported.
      __deletionAdapterOfBookShelfRecord.handleMultiple(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Behaves like the array overload of delete, inside one transaction.
   */
  @Override
  public void delete(List<BookShelfRecord> records) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfBookShelfRecord.handleMultiple(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(BookShelfRecord... records) {
    __db.beginTransaction();
    try {
      // The update statement runs once per record. A constraint failure under OR ABORT throws, and
      // the unmarked transaction rolls back the updates already made in this batch.
      __updateAdapterOfBookShelfRecord.handleMultiple(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Behaves like the array overload of update, inside one transaction.
   */
  @Override
  public void update(List<BookShelfRecord> records) {
    __db.beginTransaction();
    try {
      __updateAdapterOfBookShelfRecord.handleMultiple(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

    /**
     * Returns the user's records whose status is in status and whose bookType is in bookType,
     * newest addTime first. A null array throws NullPointerException when its length is read.
     */
    @Override
    public List<BookShelfRecord> queryByStatusAndType(long uid, int[] status, int[] bookType) {
        RoomSQLiteQuery _statement;
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // The text is built on each call because each IN list needs one placeholder per array
        // element.
        _stringBuilder.append("SELECT * FROM book_shelf_record WHERE status in (");
        final int _inputSize = status.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") AND bookType in (");
        final int _inputSize_1 = bookType.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(") AND uid = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" ORDER BY addTime DESC");
        final String _sql = _stringBuilder.toString();
        // Worked example: status {1, 2} and bookType {0} give "status in (?,?) AND bookType in (?)
        // AND uid = ?", so _argCount is 2 + 1 + 1 = 4.
        final int _argCount = _inputSize + _inputSize_1  + 1;
        _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        // Status values fill positions 1 through status.length, in array order.
        int _argIndex = 1;
        for (int _item : status) {
            _statement.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        // bookType values start right after the last status placeholder; in the example above, 0
        // goes to position 3.
        int _argIndex_1 = _inputSize + 1;
        for (int _item_1 : bookType) {
            _statement.bindLong(_argIndex_1, _item_1);
            _argIndex_1 ++;
        }
        // uid is always the final placeholder, so it is bound at _argCount, which is position 4 in
        // the example.
        _statement.bindLong(_argCount, uid);
        // An empty array leaves its IN list with no placeholders, and SQLite treats that empty
        // list as matching nothing, so the result is then an empty list.
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up once, before the loop. getColumnIndexOrThrow throws
            // IllegalArgumentException if the result has no column of that name.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("bookName");
            final int _cursorIndexOfLastUpdateChapter = _cursor.getColumnIndexOrThrow("lastUpdateChapter");
            final int _cursorIndexOfFolderName = _cursor.getColumnIndexOrThrow("folderName");
            final int _cursorIndexOfAuth = _cursor.getColumnIndexOrThrow("auth");
            final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
            final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
            final int _cursorIndexOfBookType = _cursor.getColumnIndexOrThrow("bookType");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
            final int _cursorIndexOfIsUpdate = _cursor.getColumnIndexOrThrow("isUpdate");
            final int _cursorIndexOfUpdateChapters = _cursor.getColumnIndexOrThrow("updateChapters");
            final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
            final int _cursorIndexOfParagraphIndex = _cursor.getColumnIndexOrThrow("paragraphIndex");
            final int _cursorIndexOfWordIndex = _cursor.getColumnIndexOrThrow("wordIndex");
            final int _cursorIndexOfCharIndex = _cursor.getColumnIndexOrThrow("charIndex");
            final int _cursorIndexOfBookMark = _cursor.getColumnIndexOrThrow("bookMark");
            // The list is sized from the cursor's row count, so adding rows does not grow it.
            final List<BookShelfRecord> _result = new ArrayList<BookShelfRecord>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final BookShelfRecord _item_2;
                // Each row becomes a new record. Every column is copied, so a returned record can
                // be passed straight back to update or delete.
                _item_2 = new BookShelfRecord();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item_2.id = _tmpId;
                final long _tmpBookId;
                _tmpBookId = _cursor.getLong(_cursorIndexOfBookId);
                _item_2.bookId = _tmpBookId;
                final long _tmpUid;
                _tmpUid = _cursor.getLong(_cursorIndexOfUid);
                _item_2.uid = _tmpUid;
                final String _tmpBookName;
                // getString yields null for a NULL column, so null string fields written by insert
                // read back as null.
                _tmpBookName = _cursor.getString(_cursorIndexOfBookName);
                _item_2.bookName = _tmpBookName;
                final int _tmpLastUpdateChapter;
                _tmpLastUpdateChapter = _cursor.getInt(_cursorIndexOfLastUpdateChapter);
                _item_2.lastUpdateChapter = _tmpLastUpdateChapter;
                final String _tmpFolderName;
                _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
                _item_2.folderName = _tmpFolderName;
                final String _tmpAuth;
                _tmpAuth = _cursor.getString(_cursorIndexOfAuth);
                _item_2.auth = _tmpAuth;
                final String _tmpPath;
                _tmpPath = _cursor.getString(_cursorIndexOfPath);
                _item_2.path = _tmpPath;
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _item_2.image = _tmpImage;
                final int _tmpBookType;
                _tmpBookType = _cursor.getInt(_cursorIndexOfBookType);
                _item_2.bookType = _tmpBookType;
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                _item_2.status = _tmpStatus;
                final long _tmpAddTime;
                _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
                _item_2.addTime = _tmpAddTime;
                final boolean _tmpIsUpdate;
                final int _tmp;
                // Any nonzero stored value maps to true, matching the 1 or 0 written by the insert
                // and update bindings.
                _tmp = _cursor.getInt(_cursorIndexOfIsUpdate);
                _tmpIsUpdate = _tmp != 0;
                _item_2.isUpdate = _tmpIsUpdate;
                final int _tmpUpdateChapters;
                _tmpUpdateChapters = _cursor.getInt(_cursorIndexOfUpdateChapters);
                _item_2.updateChapters = _tmpUpdateChapters;
                final long _tmpChapterId;
                _tmpChapterId = _cursor.getLong(_cursorIndexOfChapterId);
                _item_2.chapterId = _tmpChapterId;
                final int _tmpParagraphIndex;
                _tmpParagraphIndex = _cursor.getInt(_cursorIndexOfParagraphIndex);
                _item_2.paragraphIndex = _tmpParagraphIndex;
                final int _tmpWordIndex;
                _tmpWordIndex = _cursor.getInt(_cursorIndexOfWordIndex);
                _item_2.wordIndex = _tmpWordIndex;
                final int _tmpCharIndex;
                _tmpCharIndex = _cursor.getInt(_cursorIndexOfCharIndex);
                _item_2.charIndex = _tmpCharIndex;
                final String _tmpBookMark;
                _tmpBookMark = _cursor.getString(_cursorIndexOfBookMark);
                _item_2.bookMark = _tmpBookMark;
                _result.add(_item_2);
            }
            return _result;
        } finally {
            // The cursor is closed and the statement is returned to the RoomSQLiteQuery pool even
            // when reading a row throws; the statement must not be used after release.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the user's records for one bookId whose path is in path and whose status is in
     * status, newest addTime first. A null array throws NullPointerException when its length is
     * read.
     */
    @Override
    public List<BookShelfRecord> queryByBookAndPaths(long uid, long bookId, String[] path, int[] status) {
        RoomSQLiteQuery _statement;
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM book_shelf_record WHERE bookId = ");
        _stringBuilder.append("?");
        // The path and status IN lists get one placeholder per array element, so the SQL text is
        // rebuilt on each call.
        _stringBuilder.append(" AND path in (");
        final int _inputSize = path.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") AND status in (");
        final int _inputSize_1 = status.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(") AND uid = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" ORDER BY addTime DESC");
        final String _sql = _stringBuilder.toString();
        // Worked example: paths {"a", "b"} and status {3} give 1 + 2 + 1 + 1 = 5 arguments, with
        // bookId at 1, the paths at 2 and 3, status at 4 and uid at 5.
        final int _argCount = 1 + _inputSize + _inputSize_1  + 1;
        _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // bookId is the first placeholder in the text, so it takes position 1, and the path
        // binding starts at 2.
        _statement.bindLong(_argIndex, bookId);
        _argIndex = 2;
        for (String _item : path) {
            // A null entry is bound as SQL NULL. Under SQL comparison rules, an IN test never
            // matches a row through that NULL.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex ++;
        }
        // Status values start after the last path placeholder: position path.length + 2, which is
        // 4 in the example.
        int _argIndex_1 = _inputSize + 2;
        for (int _item_1 : status) {
            _statement.bindLong(_argIndex_1, _item_1);
            _argIndex_1 ++;
        }
        // uid is the last placeholder, so it is bound at _argCount.
        _statement.bindLong(_argCount, uid);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Rows are read exactly as in queryByStatusAndType. Both copies must change together
            // with the table's columns.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("bookName");
            final int _cursorIndexOfLastUpdateChapter = _cursor.getColumnIndexOrThrow("lastUpdateChapter");
            final int _cursorIndexOfFolderName = _cursor.getColumnIndexOrThrow("folderName");
            final int _cursorIndexOfAuth = _cursor.getColumnIndexOrThrow("auth");
            final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
            final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
            final int _cursorIndexOfBookType = _cursor.getColumnIndexOrThrow("bookType");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
            final int _cursorIndexOfIsUpdate = _cursor.getColumnIndexOrThrow("isUpdate");
            final int _cursorIndexOfUpdateChapters = _cursor.getColumnIndexOrThrow("updateChapters");
            final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
            final int _cursorIndexOfParagraphIndex = _cursor.getColumnIndexOrThrow("paragraphIndex");
            final int _cursorIndexOfWordIndex = _cursor.getColumnIndexOrThrow("wordIndex");
            final int _cursorIndexOfCharIndex = _cursor.getColumnIndexOrThrow("charIndex");
            final int _cursorIndexOfBookMark = _cursor.getColumnIndexOrThrow("bookMark");
            // The list is sized from the cursor's row count before rows are copied.
            final List<BookShelfRecord> _result = new ArrayList<BookShelfRecord>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final BookShelfRecord _item_2;
                _item_2 = new BookShelfRecord();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item_2.id = _tmpId;
                final long _tmpBookId;
                _tmpBookId = _cursor.getLong(_cursorIndexOfBookId);
                _item_2.bookId = _tmpBookId;
                final long _tmpUid;
                _tmpUid = _cursor.getLong(_cursorIndexOfUid);
                _item_2.uid = _tmpUid;
                final String _tmpBookName;
                _tmpBookName = _cursor.getString(_cursorIndexOfBookName);
                _item_2.bookName = _tmpBookName;
                final int _tmpLastUpdateChapter;
                _tmpLastUpdateChapter = _cursor.getInt(_cursorIndexOfLastUpdateChapter);
                _item_2.lastUpdateChapter = _tmpLastUpdateChapter;
                final String _tmpFolderName;
                _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
                _item_2.folderName = _tmpFolderName;
                final String _tmpAuth;
                _tmpAuth = _cursor.getString(_cursorIndexOfAuth);
                _item_2.auth = _tmpAuth;
                final String _tmpPath;
                _tmpPath = _cursor.getString(_cursorIndexOfPath);
                _item_2.path = _tmpPath;
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _item_2.image = _tmpImage;
                final int _tmpBookType;
                _tmpBookType = _cursor.getInt(_cursorIndexOfBookType);
                _item_2.bookType = _tmpBookType;
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                _item_2.status = _tmpStatus;
                final long _tmpAddTime;
                _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
                _item_2.addTime = _tmpAddTime;
                final boolean _tmpIsUpdate;
                final int _tmp;
                // Any nonzero stored value is read back as true.
                _tmp = _cursor.getInt(_cursorIndexOfIsUpdate);
                _tmpIsUpdate = _tmp != 0;
                _item_2.isUpdate = _tmpIsUpdate;
                final int _tmpUpdateChapters;
                _tmpUpdateChapters = _cursor.getInt(_cursorIndexOfUpdateChapters);
                _item_2.updateChapters = _tmpUpdateChapters;
                final long _tmpChapterId;
                _tmpChapterId = _cursor.getLong(_cursorIndexOfChapterId);
                _item_2.chapterId = _tmpChapterId;
                final int _tmpParagraphIndex;
                _tmpParagraphIndex = _cursor.getInt(_cursorIndexOfParagraphIndex);
                _item_2.paragraphIndex = _tmpParagraphIndex;
                final int _tmpWordIndex;
                _tmpWordIndex = _cursor.getInt(_cursorIndexOfWordIndex);
                _item_2.wordIndex = _tmpWordIndex;
                final int _tmpCharIndex;
                _tmpCharIndex = _cursor.getInt(_cursorIndexOfCharIndex);
                _item_2.charIndex = _tmpCharIndex;
                final String _tmpBookMark;
                _tmpBookMark = _cursor.getString(_cursorIndexOfBookMark);
                _item_2.bookMark = _tmpBookMark;
                _result.add(_item_2);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled statement is released on every exit path,
            // including an exception during reading.
            _cursor.close();
            _statement.release();
        }
    }
}
