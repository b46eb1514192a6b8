/*
 * Implements the Room database behind AppDatabase: it declares schema version 19 with fourteen
 * tables, plus the room_master_table bookkeeping table, and hands creation, dropping and
 * post-migration checks to a RoomOpenHelper delegate. Room calls createOpenHelper and
 * createInvalidationTracker while the database is being built. The delegate's onOpen then stores
 * the opened connection in mDatabase and starts the tracker, so the DAOs have a live database and
 * change notifications once they run. The same fourteen table names appear in createAllTables,
 * dropAllTables, validateMigration, the tracker and clearAllTables, and all five must change
 * together. Each DAO getter creates its implementation at most once per database instance and
 * caches it in a volatile field.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.lanrera.zxbook.book.PermissionRecordDao;
import com.lanrera.zxbook.book.PermissionRecordDaoImpl;
import com.lanrera.zxbook.reader.bookmark.BookmarkDao;
import com.lanrera.zxbook.reader.bookmark.BookmarkDaoImpl;
import com.lanrera.zxbook.reader.model.local.LocalTextChapterDao;
import com.lanrera.zxbook.reader.model.local.LocalTextChapterDaoImpl;
import com.lanrera.zxbook.reader.note.BookNoteDao;
import com.lanrera.zxbook.reader.note.BookNoteDaoImpl;
import com.lanrera.zxbook.reader.record.ReadingRecordDao;
import com.lanrera.zxbook.reader.record.ReadingRecordDaoImpl;
import com.lanrera.zxbook.reader.stats.ReadStatsDaoImpl;
import com.lanrera.zxbook.reader.stats.ReadTimeDao;
import com.lanrera.zxbook.reader.stats.ReadTrackDao;
import com.lanrera.zxbook.reader.stats.ReadTrackDaoImpl;
import com.lanrera.zxbook.user.account.RoomUserDao;
import com.lanrera.zxbook.user.account.UserDao;
import com.lanrera.zxbook.user.feedback.FeedbackMessageDao;
import com.lanrera.zxbook.user.feedback.FeedbackMessageDaoImpl;
import com.lanrera.zxbook.user.setting.record.AutoBuyRecordDao;
import com.lanrera.zxbook.user.setting.record.AutoBuyRecordDaoImpl;
import com.lanrera.zxbook.user.setting.record.NotificationRecordDao;
import com.lanrera.zxbook.user.setting.record.UpdateNotificationRecordDaoImpl;
import com.lanrera.zxbook.user.shelf.BookShelfRecordDao;
import com.lanrera.zxbook.user.shelf.BookShelfRecordDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete database whose DAO getters satisfy the abstract methods of AppDatabase. It uses
 * RoomDatabase members such as mCallbacks, mDatabase, beginTransaction and getOpenHelper, so every
 * instance here is also a RoomDatabase. Each DAO implementation receives this instance and reaches
 * SQLite through it.
 */
public class AppDatabase_Impl extends AppDatabase {
  /**
   * Cached by getShelfDao as a BookShelfRecordDaoImpl. It is volatile so that a thread reading it
   * outside the lock sees either null or a fully constructed object.
   */
  private volatile BookShelfRecordDao bookShelfDao;

  /**
   * Cached by getAccountDao as a RoomUserDao. It stays null until the first call and is never
   * reset afterward.
   */
  private volatile UserDao userDao;

  /**
   * Cached by getReaderDao as a ReadingRecordDaoImpl. The same double-checked pattern as the other
   * DAO fields applies.
   */
  private volatile ReadingRecordDao readingRecordDao;

  /**
   * Cached by getReadTimeDao. The cached object is a ReadStatsDaoImpl, so that class must
   * implement ReadTimeDao.
   */
  private volatile ReadTimeDao readTimeDao;

  /**
   * Cached by getSettingRecordDao as an AutoBuyRecordDaoImpl.
   */
  private volatile AutoBuyRecordDao autoBuyRecordDao;

  /**
   * Cached by getSettingHistoryDao as an UpdateNotificationRecordDaoImpl, which must implement
   * NotificationRecordDao.
   */
  private volatile NotificationRecordDao updateNotificationDao;

  /**
   * Cached by getReadStatsDao. The cached object is a ReadTrackDaoImpl.
   */
  private volatile ReadTrackDao readTrackDao;

  /**
   * Cached by getBookDao as a PermissionRecordDaoImpl.
   */
  private volatile PermissionRecordDao permissionDao;

  /**
   * Cached by getBookmarkDao as a BookmarkDaoImpl.
   */
  private volatile BookmarkDao bookmarkDao;

  /**
   * Cached by getNoteDao as a BookNoteDaoImpl.
   */
  private volatile BookNoteDao noteDao;

  /**
   * Cached by getFeedbackDao as a FeedbackMessageDaoImpl.
   */
  private volatile FeedbackMessageDao feedbackDao;

  /**
   * Cached by getLocalChapterDao as a LocalTextChapterDaoImpl.
   */
  private volatile LocalTextChapterDao localTextChapterDao;

  /**
   * Builds the SQLite open helper that Room uses for every connection. The schema callbacks are
   * wrapped in a RoomOpenHelper, the wrapper becomes the helper's callback, and the factory from
   * the configuration creates the actual helper. The factory comes from the configuration rather
   * than being fixed here, so whoever builds the database chooses the helper implementation.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 19 passed to the Delegate is the schema version; an existing file at a lower version
    // goes through the migrations held in the configuration before validateMigration runs. The
    // first string passed to RoomOpenHelper after this delegate must equal the value
    // createAllTables stores in room_master_table. On open, RoomOpenHelper compares the stored
    // value with it and throws if they differ, so changing one without the other makes every open
    // fail.
    SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(19) {
      // Runs when a fresh database file is created, and also after dropAllTables during a
      // destructive rebuild. Each statement uses IF NOT EXISTS, so a table that already exists is
      // left untouched rather than raising an error.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every identifier is wrapped in backticks. Columns named `delete` here, and `desc` and
        // `end` in later tables, are SQL keywords and would not parse unquoted. All twelve
        // position integers (start, end and align, each with chapter, paragraph, element and char)
        // are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `book_note` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookPath` TEXT, `chapterName` TEXT, `progress` TEXT, `text` TEXT, `note` TEXT, `secret` INTEGER NOT NULL, `delete` INTEGER NOT NULL, `mark` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `modifyTime` INTEGER NOT NULL, `startChapterId` INTEGER NOT NULL, `startParagraphIndex` INTEGER NOT NULL, `startElementIndex` INTEGER NOT NULL, `startCharIndex` INTEGER NOT NULL, `endChapterId` INTEGER NOT NULL, `endParagraphIndex` INTEGER NOT NULL, `endElementIndex` INTEGER NOT NULL, `endCharIndex` INTEGER NOT NULL, `alignChapterId` INTEGER NOT NULL, `alignParagraphIndex` INTEGER NOT NULL, `alignElementIndex` INTEGER NOT NULL, `alignCharIndex` INTEGER NOT NULL)");
        // Only `path` among the TEXT columns is NOT NULL. validateMigration expects exactly this
        // flag for `path`, with notNull true.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `book_shelf_record` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookId` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `bookName` TEXT, `lastUpdateChapter` INTEGER NOT NULL, `folderName` TEXT, `auth` TEXT, `path` TEXT NOT NULL, `image` TEXT, `bookType` INTEGER NOT NULL, `status` INTEGER NOT NULL, `addTime` INTEGER NOT NULL, `isUpdate` INTEGER NOT NULL, `updateChapters` INTEGER NOT NULL, `chapterId` INTEGER NOT NULL, `paragraphIndex` INTEGER NOT NULL, `wordIndex` INTEGER NOT NULL, `charIndex` INTEGER NOT NULL, `bookMark` TEXT)");
        // The key is a plain INTEGER PRIMARY KEY without AUTOINCREMENT, unlike most tables here.
        // The column declarations in this statement must match the user entries in
        // validateMigration exactly, including `lmodify` and `lmodifyIp` as spelled.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`_id` INTEGER NOT NULL, `thirdPartyId` TEXT, `phone` TEXT, `status` INTEGER NOT NULL, `sex` INTEGER NOT NULL, `phoneRegion` TEXT, `nickname` TEXT, `icon` TEXT, `safePassword` TEXT, `createFrom` TEXT, `createIp` TEXT, `lmodifyIp` TEXT, `accessToken` TEXT, `refreshToken` TEXT, `lmodify` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `grantTypesStr` TEXT, PRIMARY KEY(`_id`))");
        // `path` is required. `chapterName` is the only nullable column in this table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `reading_record` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `path` TEXT NOT NULL, `chapterId` INTEGER NOT NULL, `chapterName` TEXT, `paragraphIndex` INTEGER NOT NULL, `elementIndex` INTEGER NOT NULL, `charIndex` INTEGER NOT NULL, `latestChapterIdx` INTEGER NOT NULL)");
        // `day` is stored as TEXT and may be null, while all time and id columns are NOT NULL
        // integers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `read_time` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `day` TEXT, `bookId` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL)");
        // This table has the same shape as read_time minus `day` and plus `chapterId`, keyed by
        // its own autoincrement id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `read_history` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `chapterId` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL)");
        // This table and update_notification_record below both have four columns and an
        // autoincrement `_id`.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `auto_buy_record` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookName` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `update_notification_record` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `accepted` INTEGER NOT NULL)");
        // This is the only table here that uses the snake_case `book_id` instead of `bookId`. DAO
        // queries against it must use that exact column name.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `open_history` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `book_id` INTEGER NOT NULL, `lastReadTime` INTEGER NOT NULL, `author` TEXT, `desc` TEXT, `img` TEXT, `bookName` TEXT, `wordCount` INTEGER NOT NULL, `category` TEXT)");
        // There is no surrogate id. The composite key (uid, bookId, chapterId) allows at most one
        // row per user, book and chapter, and an insert that repeats all three values conflicts
        // with the existing row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `permission_record` (`uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `chapterId` INTEGER NOT NULL, PRIMARY KEY(`uid`, `bookId`, `chapterId`))");
        // Unlike book_note, every TEXT column here (`path`, `chapterName`, `markText`, `progress`)
        // is NOT NULL. Inserting a null into any of them fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bookmark_record` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `path` TEXT NOT NULL, `chapterId` INTEGER NOT NULL, `paragraphIndex` INTEGER NOT NULL, `elementIndex` INTEGER NOT NULL, `charIndex` INTEGER NOT NULL, `saveTime` INTEGER NOT NULL, `chapterName` TEXT NOT NULL, `markText` TEXT NOT NULL, `progress` TEXT NOT NULL)");
        // The primary key is TEXT, so ids come from the caller rather than from SQLite. `read` is
        // backticked like every other identifier.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `feedback_message` (`_id` TEXT NOT NULL, `feedbackId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `message` TEXT, `imageList` TEXT, `time` INTEGER NOT NULL, `read` INTEGER NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `total_read_time` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `day` TEXT, `totalTime` INTEGER NOT NULL, `freeTotalTime` INTEGER NOT NULL)");
        // `start`, `end` and `length` are NOT NULL integers. `end` must stay quoted because it is
        // a keyword.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `local_text_chapter` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `chapterId` INTEGER NOT NULL, `name` TEXT, `path` TEXT, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `length` INTEGER NOT NULL, `ori_file_path` TEXT, `charset` TEXT, `paragraph` INTEGER NOT NULL)");
        // Room's own single-row table. It is created after the app tables in the same callback.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one row, so re-running this statement
        // overwrites the stored value instead of adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"1b1b0c37fda9d2abe578ff7cba17e847\")");
      }

      // Drops the fourteen app tables but leaves room_master_table in place. RoomOpenHelper calls
      // this for destructive migration and then calls createAllTables, which rewrites the master
      // row with INSERT OR REPLACE. IF EXISTS lets the drop succeed on a file that lacks some of
      // the tables.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `book_note`");
        _db.execSQL("DROP TABLE IF EXISTS `book_shelf_record`");
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `reading_record`");
        _db.execSQL("DROP TABLE IF EXISTS `read_time`");
        _db.execSQL("DROP TABLE IF EXISTS `read_history`");
        _db.execSQL("DROP TABLE IF EXISTS `auto_buy_record`");
        _db.execSQL("DROP TABLE IF EXISTS `update_notification_record`");
        _db.execSQL("DROP TABLE IF EXISTS `open_history`");
        _db.execSQL("DROP TABLE IF EXISTS `permission_record`");
        _db.execSQL("DROP TABLE IF EXISTS `bookmark_record`");
        _db.execSQL("DROP TABLE IF EXISTS `feedback_message`");
        _db.execSQL("DROP TABLE IF EXISTS `total_read_time`");
        _db.execSQL("DROP TABLE IF EXISTS `local_text_chapter`");
      }

      // Forwards the creation event to each callback registered on the database builder, in
      // registration order. It runs only after the tables exist, so callbacks may already insert
      // seed rows. A null list is skipped.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migration. It stores the connection and
      // initializes invalidation tracking before notifying the builder callbacks.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection must be assigned first, because the tracker setup on the next line and
        // any callback may go through the database instance.
        mDatabase = _db;
        // Prepares the tracker's bookkeeping on this connection. Doing this before the callbacks
        // run means changes those callbacks make are tracked too.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after migrations have moved an older file to version 19. For each table it builds the
      // expected TableInfo, reads the real layout with TableInfo.read and throws
      // IllegalStateException on the first mismatch. Tables are checked in the same order as
      // createAllTables, so a failure always names the earliest bad table in that order.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The map capacity equals the column count, 25 here. In each TableInfo.Column the third
        // argument is notNull and the fourth is the 1-based position in the primary key, with 0
        // meaning the column is not part of it. So `_id` with 1 is the sole key column.
        final HashMap<String, TableInfo.Column> _columnsBookNote = new HashMap<String, TableInfo.Column>(25);
        _columnsBookNote.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsBookNote.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0));
        _columnsBookNote.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0));
        _columnsBookNote.put("bookPath", new TableInfo.Column("bookPath", "TEXT", false, 0));
        _columnsBookNote.put("chapterName", new TableInfo.Column("chapterName", "TEXT", false, 0));
        _columnsBookNote.put("progress", new TableInfo.Column("progress", "TEXT", false, 0));
        _columnsBookNote.put("text", new TableInfo.Column("text", "TEXT", false, 0));
        _columnsBookNote.put("note", new TableInfo.Column("note", "TEXT", false, 0));
        _columnsBookNote.put("secret", new TableInfo.Column("secret", "INTEGER", true, 0));
        _columnsBookNote.put("delete", new TableInfo.Column("delete", "INTEGER", true, 0));
        _columnsBookNote.put("mark", new TableInfo.Column("mark", "INTEGER", true, 0));
        _columnsBookNote.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsBookNote.put("modifyTime", new TableInfo.Column("modifyTime", "INTEGER", true, 0));
        _columnsBookNote.put("startChapterId", new TableInfo.Column("startChapterId", "INTEGER", true, 0));
        _columnsBookNote.put("startParagraphIndex", new TableInfo.Column("startParagraphIndex", "INTEGER", true, 0));
        _columnsBookNote.put("startElementIndex", new TableInfo.Column("startElementIndex", "INTEGER", true, 0));
        _columnsBookNote.put("startCharIndex", new TableInfo.Column("startCharIndex", "INTEGER", true, 0));
        _columnsBookNote.put("endChapterId", new TableInfo.Column("endChapterId", "INTEGER", true, 0));
        _columnsBookNote.put("endParagraphIndex", new TableInfo.Column("endParagraphIndex", "INTEGER", true, 0));
        _columnsBookNote.put("endElementIndex", new TableInfo.Column("endElementIndex", "INTEGER", true, 0));
        _columnsBookNote.put("endCharIndex", new TableInfo.Column("endCharIndex", "INTEGER", true, 0));
        _columnsBookNote.put("alignChapterId", new TableInfo.Column("alignChapterId", "INTEGER", true, 0));
        _columnsBookNote.put("alignParagraphIndex", new TableInfo.Column("alignParagraphIndex", "INTEGER", true, 0));
        _columnsBookNote.put("alignElementIndex", new TableInfo.Column("alignElementIndex", "INTEGER", true, 0));
        _columnsBookNote.put("alignCharIndex", new TableInfo.Column("alignCharIndex", "INTEGER", true, 0));
        // Empty foreign-key and index sets mean the table on disk is expected to have neither.
        // This is the same for every table below.
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookNote = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookNote = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookNote = new TableInfo("book_note", _columnsBookNote, _foreignKeysBookNote, _indicesBookNote);
        // Reads the actual columns, keys and indices of `book_note` from the migrated file, so any
        // hand-written migration SQL must recreate this exact shape.
        final TableInfo _existingBookNote = TableInfo.read(_db, "book_note");
        // Both TableInfo objects are rendered into the message, which lets the differing column be
        // read off the exception text.
        if (! _infoBookNote.equals(_existingBookNote)) {
          throw new IllegalStateException("Migration didn't properly handle book_note(com.lanrera.zxbook.reader.note.BookNoteModel).\n"
                  + " Expected:\n" + _infoBookNote + "\n"
                  + " Found:\n" + _existingBookNote);
        }
        // Nineteen columns. `path` is the only TEXT column with notNull true, matching its NOT
        // NULL in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsBookShelfRecord = new HashMap<String, TableInfo.Column>(19);
        _columnsBookShelfRecord.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsBookShelfRecord.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0));
        _columnsBookShelfRecord.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0));
        _columnsBookShelfRecord.put("bookName", new TableInfo.Column("bookName", "TEXT", false, 0));
        _columnsBookShelfRecord.put("lastUpdateChapter", new TableInfo.Column("lastUpdateChapter", "INTEGER", true, 0));
        _columnsBookShelfRecord.put("folderName", new TableInfo.Column("folderName", "TEXT", false, 0));
        _columnsBookShelfRecord.put("auth", new TableInfo.Column("auth", "TEXT", false, 0));
        _columnsBookShelfRecord.put("path", new TableInfo.Column("path", "TEXT", true, 0));
        _columnsBookShelfRecord.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsBookShelfRecord.put("bookType", new TableInfo.Column("bookType", "INTEGER", true, 0));
        _columnsBookShelfRecord.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsBookShelfRecord.put("addTime", new TableInfo.Column("addTime", "INTEGER", true, 0));
        _columnsBookShelfRecord.put("isUpdate", new TableInfo.Column("isUpdate", "INTEGER", true, 0));
        _columnsBookShelfRecord.put("updateChapters", new TableInfo.Column("updateChapters", "INTEGER", true, 0));
        _columnsBookShelfRecord.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", true, 0));
        _columnsBookShelfRecord.put("paragraphIndex", new TableInfo.Column("paragraphIndex", "INTEGER", true, 0));
        _columnsBookShelfRecord.put("wordIndex", new TableInfo.Column("wordIndex", "INTEGER", true, 0));
        _columnsBookShelfRecord.put("charIndex", new TableInfo.Column("charIndex", "INTEGER", true, 0));
        _columnsBookShelfRecord.put("bookMark", new TableInfo.Column("bookMark", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookShelfRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookShelfRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookShelfRecord = new TableInfo("book_shelf_record", _columnsBookShelfRecord, _foreignKeysBookShelfRecord, _indicesBookShelfRecord);
        final TableInfo _existingBookShelfRecord = TableInfo.read(_db, "book_shelf_record");
        if (! _infoBookShelfRecord.equals(_existingBookShelfRecord)) {
          throw new IllegalStateException("Migration didn't properly handle book_shelf_record(com.lanrera.zxbook.user.shelf.BookShelfRecord).\n"
                  + " Expected:\n" + _infoBookShelfRecord + "\n"
                  + " Found:\n" + _existingBookShelfRecord);
        }
        // Seventeen columns. `_id` still has key position 1 even though the CREATE statement gives
        // it no AUTOINCREMENT, because TableInfo does not record AUTOINCREMENT.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(17);
        _columnsUser.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsUser.put("thirdPartyId", new TableInfo.Column("thirdPartyId", "TEXT", false, 0));
        _columnsUser.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
        _columnsUser.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsUser.put("sex", new TableInfo.Column("sex", "INTEGER", true, 0));
        _columnsUser.put("phoneRegion", new TableInfo.Column("phoneRegion", "TEXT", false, 0));
        _columnsUser.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0));
        _columnsUser.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
        _columnsUser.put("safePassword", new TableInfo.Column("safePassword", "TEXT", false, 0));
        _columnsUser.put("createFrom", new TableInfo.Column("createFrom", "TEXT", false, 0));
        _columnsUser.put("createIp", new TableInfo.Column("createIp", "TEXT", false, 0));
        _columnsUser.put("lmodifyIp", new TableInfo.Column("lmodifyIp", "TEXT", false, 0));
        _columnsUser.put("accessToken", new TableInfo.Column("accessToken", "TEXT", false, 0));
        _columnsUser.put("refreshToken", new TableInfo.Column("refreshToken", "TEXT", false, 0));
        _columnsUser.put("lmodify", new TableInfo.Column("lmodify", "INTEGER", true, 0));
        _columnsUser.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsUser.put("grantTypesStr", new TableInfo.Column("grantTypesStr", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(_db, "user");
        if (! _infoUser.equals(_existingUser)) {
          throw new IllegalStateException("Migration didn't properly handle user(com.lanrera.zxbook.user.account.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        // Ten columns, with `path` required and `chapterName` nullable, exactly mirroring the
        // CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsReadingRecord = new HashMap<String, TableInfo.Column>(10);
        _columnsReadingRecord.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsReadingRecord.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0));
        _columnsReadingRecord.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0));
        _columnsReadingRecord.put("path", new TableInfo.Column("path", "TEXT", true, 0));
        _columnsReadingRecord.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", true, 0));
        _columnsReadingRecord.put("chapterName", new TableInfo.Column("chapterName", "TEXT", false, 0));
        _columnsReadingRecord.put("paragraphIndex", new TableInfo.Column("paragraphIndex", "INTEGER", true, 0));
        _columnsReadingRecord.put("elementIndex", new TableInfo.Column("elementIndex", "INTEGER", true, 0));
        _columnsReadingRecord.put("charIndex", new TableInfo.Column("charIndex", "INTEGER", true, 0));
        _columnsReadingRecord.put("latestChapterIdx", new TableInfo.Column("latestChapterIdx", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReadingRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReadingRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReadingRecord = new TableInfo("reading_record", _columnsReadingRecord, _foreignKeysReadingRecord, _indicesReadingRecord);
        final TableInfo _existingReadingRecord = TableInfo.read(_db, "reading_record");
        if (! _infoReadingRecord.equals(_existingReadingRecord)) {
          throw new IllegalStateException("Migration didn't properly handle reading_record(com.lanrera.zxbook.reader.record.ReadingRecord).\n"
                  + " Expected:\n" + _infoReadingRecord + "\n"
                  + " Found:\n" + _existingReadingRecord);
        }
        // Six columns. `day` is the one nullable column.
        final HashMap<String, TableInfo.Column> _columnsReadTime = new HashMap<String, TableInfo.Column>(6);
        _columnsReadTime.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsReadTime.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0));
        _columnsReadTime.put("day", new TableInfo.Column("day", "TEXT", false, 0));
        _columnsReadTime.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0));
        _columnsReadTime.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
        _columnsReadTime.put("endTime", new TableInfo.Column("endTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReadTime = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReadTime = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReadTime = new TableInfo("read_time", _columnsReadTime, _foreignKeysReadTime, _indicesReadTime);
        final TableInfo _existingReadTime = TableInfo.read(_db, "read_time");
        if (! _infoReadTime.equals(_existingReadTime)) {
          throw new IllegalStateException("Migration didn't properly handle read_time(com.lanrera.zxbook.reader.stats.ReadTime).\n"
                  + " Expected:\n" + _infoReadTime + "\n"
                  + " Found:\n" + _existingReadTime);
        }
        // Six columns, all NOT NULL. This check runs after read_time's check and before
        // auto_buy_record's.
        final HashMap<String, TableInfo.Column> _columnsReadHistory = new HashMap<String, TableInfo.Column>(6);
        _columnsReadHistory.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsReadHistory.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0));
        _columnsReadHistory.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0));
        _columnsReadHistory.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", true, 0));
        _columnsReadHistory.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
        _columnsReadHistory.put("endTime", new TableInfo.Column("endTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReadHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReadHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReadHistory = new TableInfo("read_history", _columnsReadHistory, _foreignKeysReadHistory, _indicesReadHistory);
        final TableInfo _existingReadHistory = TableInfo.read(_db, "read_history");
        if (! _infoReadHistory.equals(_existingReadHistory)) {
          throw new IllegalStateException("Migration didn't properly handle read_history(com.lanrera.zxbook.reader.stats.ReadHistory).\n"
                  + " Expected:\n" + _infoReadHistory + "\n"
                  + " Found:\n" + _existingReadHistory);
        }
        // Four columns. `bookName` is the only nullable one.
        final HashMap<String, TableInfo.Column> _columnsAutoBuyRecord = new HashMap<String, TableInfo.Column>(4);
        _columnsAutoBuyRecord.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsAutoBuyRecord.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0));
        _columnsAutoBuyRecord.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0));
        _columnsAutoBuyRecord.put("bookName", new TableInfo.Column("bookName", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAutoBuyRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAutoBuyRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAutoBuyRecord = new TableInfo("auto_buy_record", _columnsAutoBuyRecord, _foreignKeysAutoBuyRecord, _indicesAutoBuyRecord);
        final TableInfo _existingAutoBuyRecord = TableInfo.read(_db, "auto_buy_record");
        if (! _infoAutoBuyRecord.equals(_existingAutoBuyRecord)) {
          throw new IllegalStateException("Migration didn't properly handle auto_buy_record(com.lanrera.zxbook.user.setting.record.AutoBuyRecord).\n"
                  + " Expected:\n" + _infoAutoBuyRecord + "\n"
                  + " Found:\n" + _existingAutoBuyRecord);
        }
        // Four columns, all NOT NULL, with `_id` as the single key column.
        final HashMap<String, TableInfo.Column> _columnsUpdateNotificationRecord = new HashMap<String, TableInfo.Column>(4);
        _columnsUpdateNotificationRecord.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsUpdateNotificationRecord.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0));
        _columnsUpdateNotificationRecord.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0));
        _columnsUpdateNotificationRecord.put("accepted", new TableInfo.Column("accepted", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUpdateNotificationRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUpdateNotificationRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUpdateNotificationRecord = new TableInfo("update_notification_record", _columnsUpdateNotificationRecord, _foreignKeysUpdateNotificationRecord, _indicesUpdateNotificationRecord);
        final TableInfo _existingUpdateNotificationRecord = TableInfo.read(_db, "update_notification_record");
        if (! _infoUpdateNotificationRecord.equals(_existingUpdateNotificationRecord)) {
          throw new IllegalStateException("Migration didn't properly handle update_notification_record(com.lanrera.zxbook.user.setting.record.UpdateNotificationRecord).\n"
                  + " Expected:\n" + _infoUpdateNotificationRecord + "\n"
                  + " Found:\n" + _existingUpdateNotificationRecord);
        }
        // Nine columns, keyed by `_id`. The map key and column name must be `book_id` to match the
        // table on disk.
        final HashMap<String, TableInfo.Column> _columnsOpenHistory = new HashMap<String, TableInfo.Column>(9);
        _columnsOpenHistory.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsOpenHistory.put("book_id", new TableInfo.Column("book_id", "INTEGER", true, 0));
        _columnsOpenHistory.put("lastReadTime", new TableInfo.Column("lastReadTime", "INTEGER", true, 0));
        _columnsOpenHistory.put("author", new TableInfo.Column("author", "TEXT", false, 0));
        _columnsOpenHistory.put("desc", new TableInfo.Column("desc", "TEXT", false, 0));
        _columnsOpenHistory.put("img", new TableInfo.Column("img", "TEXT", false, 0));
        _columnsOpenHistory.put("bookName", new TableInfo.Column("bookName", "TEXT", false, 0));
        _columnsOpenHistory.put("wordCount", new TableInfo.Column("wordCount", "INTEGER", true, 0));
        _columnsOpenHistory.put("category", new TableInfo.Column("category", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOpenHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOpenHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOpenHistory = new TableInfo("open_history", _columnsOpenHistory, _foreignKeysOpenHistory, _indicesOpenHistory);
        final TableInfo _existingOpenHistory = TableInfo.read(_db, "open_history");
        if (! _infoOpenHistory.equals(_existingOpenHistory)) {
          throw new IllegalStateException("Migration didn't properly handle open_history(com.lanrera.zxbook.reader.stats.ReadTrack).\n"
                  + " Expected:\n" + _infoOpenHistory + "\n"
                  + " Found:\n" + _existingOpenHistory);
        }
        // Three columns, and all three are key columns.
        final HashMap<String, TableInfo.Column> _columnsPermissionRecord = new HashMap<String, TableInfo.Column>(3);
        // The positions 1, 2 and 3 on uid, bookId and chapterId must follow the order in PRIMARY
        // KEY(`uid`, `bookId`, `chapterId`). Listing bookId as 1 and uid as 2 would not match the
        // table read from disk and would throw.
        _columnsPermissionRecord.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsPermissionRecord.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 2));
        _columnsPermissionRecord.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", true, 3));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPermissionRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPermissionRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPermissionRecord = new TableInfo("permission_record", _columnsPermissionRecord, _foreignKeysPermissionRecord, _indicesPermissionRecord);
        final TableInfo _existingPermissionRecord = TableInfo.read(_db, "permission_record");
        if (! _infoPermissionRecord.equals(_existingPermissionRecord)) {
          throw new IllegalStateException("Migration didn't properly handle permission_record(com.lanrera.zxbook.book.PermissionRecord).\n"
                  + " Expected:\n" + _infoPermissionRecord + "\n"
                  + " Found:\n" + _existingPermissionRecord);
        }
        // Twelve columns, and every one has notNull true, TEXT included.
        final HashMap<String, TableInfo.Column> _columnsBookmarkRecord = new HashMap<String, TableInfo.Column>(12);
        _columnsBookmarkRecord.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsBookmarkRecord.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0));
        _columnsBookmarkRecord.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0));
        _columnsBookmarkRecord.put("path", new TableInfo.Column("path", "TEXT", true, 0));
        _columnsBookmarkRecord.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", true, 0));
        _columnsBookmarkRecord.put("paragraphIndex", new TableInfo.Column("paragraphIndex", "INTEGER", true, 0));
        _columnsBookmarkRecord.put("elementIndex", new TableInfo.Column("elementIndex", "INTEGER", true, 0));
        _columnsBookmarkRecord.put("charIndex", new TableInfo.Column("charIndex", "INTEGER", true, 0));
        _columnsBookmarkRecord.put("saveTime", new TableInfo.Column("saveTime", "INTEGER", true, 0));
        _columnsBookmarkRecord.put("chapterName", new TableInfo.Column("chapterName", "TEXT", true, 0));
        _columnsBookmarkRecord.put("markText", new TableInfo.Column("markText", "TEXT", true, 0));
        _columnsBookmarkRecord.put("progress", new TableInfo.Column("progress", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookmarkRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookmarkRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookmarkRecord = new TableInfo("bookmark_record", _columnsBookmarkRecord, _foreignKeysBookmarkRecord, _indicesBookmarkRecord);
        final TableInfo _existingBookmarkRecord = TableInfo.read(_db, "bookmark_record");
        if (! _infoBookmarkRecord.equals(_existingBookmarkRecord)) {
          throw new IllegalStateException("Migration didn't properly handle bookmark_record(com.lanrera.zxbook.reader.bookmark.BookmarkRecord).\n"
                  + " Expected:\n" + _infoBookmarkRecord + "\n"
                  + " Found:\n" + _existingBookmarkRecord);
        }
        // Eight columns. The key column `_id` has type TEXT with position 1, unlike the INTEGER
        // keys elsewhere.
        final HashMap<String, TableInfo.Column> _columnsFeedbackMessage = new HashMap<String, TableInfo.Column>(8);
        _columnsFeedbackMessage.put("_id", new TableInfo.Column("_id", "TEXT", true, 1));
        _columnsFeedbackMessage.put("feedbackId", new TableInfo.Column("feedbackId", "INTEGER", true, 0));
        _columnsFeedbackMessage.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsFeedbackMessage.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsFeedbackMessage.put("imageList", new TableInfo.Column("imageList", "TEXT", false, 0));
        _columnsFeedbackMessage.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsFeedbackMessage.put("read", new TableInfo.Column("read", "INTEGER", true, 0));
        _columnsFeedbackMessage.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeedbackMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeedbackMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFeedbackMessage = new TableInfo("feedback_message", _columnsFeedbackMessage, _foreignKeysFeedbackMessage, _indicesFeedbackMessage);
        final TableInfo _existingFeedbackMessage = TableInfo.read(_db, "feedback_message");
        if (! _infoFeedbackMessage.equals(_existingFeedbackMessage)) {
          throw new IllegalStateException("Migration didn't properly handle feedback_message(com.lanrera.zxbook.user.feedback.FeedbackMessage).\n"
                  + " Expected:\n" + _infoFeedbackMessage + "\n"
                  + " Found:\n" + _existingFeedbackMessage);
        }
        // Five columns. `day` is nullable, while `totalTime` and `freeTotalTime` are required
        // integers.
        final HashMap<String, TableInfo.Column> _columnsTotalReadTime = new HashMap<String, TableInfo.Column>(5);
        _columnsTotalReadTime.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsTotalReadTime.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0));
        _columnsTotalReadTime.put("day", new TableInfo.Column("day", "TEXT", false, 0));
        _columnsTotalReadTime.put("totalTime", new TableInfo.Column("totalTime", "INTEGER", true, 0));
        _columnsTotalReadTime.put("freeTotalTime", new TableInfo.Column("freeTotalTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTotalReadTime = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTotalReadTime = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTotalReadTime = new TableInfo("total_read_time", _columnsTotalReadTime, _foreignKeysTotalReadTime, _indicesTotalReadTime);
        final TableInfo _existingTotalReadTime = TableInfo.read(_db, "total_read_time");
        if (! _infoTotalReadTime.equals(_existingTotalReadTime)) {
          throw new IllegalStateException("Migration didn't properly handle total_read_time(com.lanrera.zxbook.reader.stats.TotalReadTime).\n"
                  + " Expected:\n" + _infoTotalReadTime + "\n"
                  + " Found:\n" + _existingTotalReadTime);
        }
        // Ten columns. This is the last table checked; if it passes, the method returns normally
        // and the open continues.
        final HashMap<String, TableInfo.Column> _columnsLocalTextChapter = new HashMap<String, TableInfo.Column>(10);
        _columnsLocalTextChapter.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsLocalTextChapter.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", true, 0));
        _columnsLocalTextChapter.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsLocalTextChapter.put("path", new TableInfo.Column("path", "TEXT", false, 0));
        _columnsLocalTextChapter.put("start", new TableInfo.Column("start", "INTEGER", true, 0));
        _columnsLocalTextChapter.put("end", new TableInfo.Column("end", "INTEGER", true, 0));
        _columnsLocalTextChapter.put("length", new TableInfo.Column("length", "INTEGER", true, 0));
        _columnsLocalTextChapter.put("ori_file_path", new TableInfo.Column("ori_file_path", "TEXT", false, 0));
        _columnsLocalTextChapter.put("charset", new TableInfo.Column("charset", "TEXT", false, 0));
        _columnsLocalTextChapter.put("paragraph", new TableInfo.Column("paragraph", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalTextChapter = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalTextChapter = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalTextChapter = new TableInfo("local_text_chapter", _columnsLocalTextChapter, _foreignKeysLocalTextChapter, _indicesLocalTextChapter);
        final TableInfo _existingLocalTextChapter = TableInfo.read(_db, "local_text_chapter");
        if (! _infoLocalTextChapter.equals(_existingLocalTextChapter)) {
          throw new IllegalStateException("Migration didn't properly handle local_text_chapter(com.lanrera.zxbook.reader.model.local.LocalTextChapter).\n"
                  + " Expected:\n" + _infoLocalTextChapter + "\n"
                  + " Found:\n" + _existingLocalTextChapter);
        }
      }
    }, "1b1b0c37fda9d2abe578ff7cba17e847", "66be20afd8e8cb93c0973dd32da37448");
    // The helper configuration carries the context, the file name from the database configuration,
    // and the RoomOpenHelper wrapper as its callback, so every create, upgrade and open event
    // reaches the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory creates the helper without opening it; the callback chain runs when the helper
    // first opens its database.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Lists every app table so that observers and DAOs can be told when a write touches them. A
   * table left out of this list would produce no change notifications. room_master_table is
   * deliberately excluded.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "book_note","book_shelf_record","user","reading_record","read_time","read_history","auto_buy_record","update_notification_record","open_history","permission_record","bookmark_record","feedback_message","total_read_time","local_text_chapter");
  }

  /**
   * Empties all fourteen app tables in one transaction, so either every DELETE takes effect or
   * none does, and then compacts the file. Table definitions and the master row are kept.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries. The
    // deletes and VACUUM below may take a long time.
    super.assertNotMainThread();
    // Taking the writable database opens it if needed, so the open callbacks and validation may
    // run here first.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Uses the database's own beginTransaction rather than the connection's, so Room's
      // transaction bookkeeping applies to these deletes.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `book_note`");
      _db.execSQL("DELETE FROM `book_shelf_record`");
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `reading_record`");
      _db.execSQL("DELETE FROM `read_time`");
      _db.execSQL("DELETE FROM `read_history`");
      _db.execSQL("DELETE FROM `auto_buy_record`");
      _db.execSQL("DELETE FROM `update_notification_record`");
      _db.execSQL("DELETE FROM `open_history`");
      _db.execSQL("DELETE FROM `permission_record`");
      _db.execSQL("DELETE FROM `bookmark_record`");
      _db.execSQL("DELETE FROM `feedback_message`");
      _db.execSQL("DELETE FROM `total_read_time`");
      _db.execSQL("DELETE FROM `local_text_chapter`");
      // Without this mark, endTransaction in the finally block rolls back every DELETE above.
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a DELETE throws. It commits or rolls back, and the exception then continues
      // to the caller after the cleanup below.
      super.endTransaction();
      // A FULL checkpoint copies pending write-ahead-log pages into the main file before VACUUM.
      // The returned cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If a caller had already opened an outer
      // transaction, the delete stays part of it and compaction is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Returns one shared BookShelfRecordDaoImpl per database. The first check avoids the lock once
   * the field is set. The second check inside synchronized(this) keeps two racing threads from
   * each creating an instance.
   */
  @Override
  public BookShelfRecordDao getShelfDao() {
    if (bookShelfDao != null) {
      return bookShelfDao;
    } else {
      synchronized(this) {
        if(bookShelfDao == null) {
          bookShelfDao = new BookShelfRecordDaoImpl(this);
        }
        return bookShelfDao;
      }
    }
  }

  /**
   * Lazily creates a RoomUserDao under the database's own monitor, and every later call returns
   * that same object.
   */
  @Override
  public UserDao getAccountDao() {
    if (userDao != null) {
      return userDao;
    } else {
      synchronized(this) {
        if(userDao == null) {
          userDao = new RoomUserDao(this);
        }
        return userDao;
      }
    }
  }

  /**
   * Same double-checked creation, producing a ReadingRecordDaoImpl that is bound to this database
   * for its whole life.
   */
  @Override
  public ReadingRecordDao getReaderDao() {
    if (readingRecordDao != null) {
      return readingRecordDao;
    } else {
      synchronized(this) {
        if(readingRecordDao == null) {
          readingRecordDao = new ReadingRecordDaoImpl(this);
        }
        return readingRecordDao;
      }
    }
  }

  /**
   * Hands out a ReadStatsDaoImpl typed as ReadTimeDao. It is created once under the lock and
   * cached in readTimeDao.
   */
  @Override
  public ReadTimeDao getReadTimeDao() {
    if (readTimeDao != null) {
      return readTimeDao;
    } else {
      synchronized(this) {
        if(readTimeDao == null) {
          readTimeDao = new ReadStatsDaoImpl(this);
        }
        return readTimeDao;
      }
    }
  }

  /**
   * Hands out a single AutoBuyRecordDaoImpl, built on the first call that finds the field null.
   */
  @Override
  public AutoBuyRecordDao getSettingRecordDao() {
    if (autoBuyRecordDao != null) {
      return autoBuyRecordDao;
    } else {
      synchronized(this) {
        if(autoBuyRecordDao == null) {
          autoBuyRecordDao = new AutoBuyRecordDaoImpl(this);
        }
        return autoBuyRecordDao;
      }
    }
  }

  /**
   * Returns an UpdateNotificationRecordDaoImpl typed as NotificationRecordDao, created at most
   * once per database instance.
   */
  @Override
  public NotificationRecordDao getSettingHistoryDao() {
    if (updateNotificationDao != null) {
      return updateNotificationDao;
    } else {
      synchronized(this) {
        if(updateNotificationDao == null) {
          updateNotificationDao = new UpdateNotificationRecordDaoImpl(this);
        }
        return updateNotificationDao;
      }
    }
  }

  /**
   * Returns the cached ReadTrackDaoImpl, typed as ReadTrackDao. It is created inside the lock if
   * no other thread has set it yet.
   */
  @Override
  public ReadTrackDao getReadStatsDao() {
    if (readTrackDao != null) {
      return readTrackDao;
    } else {
      synchronized(this) {
        if(readTrackDao == null) {
          readTrackDao = new ReadTrackDaoImpl(this);
        }
        return readTrackDao;
      }
    }
  }

  /**
   * Returns the single PermissionRecordDaoImpl. Like the other getters, it locks on this, so it
   * contends with the other getters only during first creation.
   */
  @Override
  public PermissionRecordDao getBookDao() {
    if (permissionDao != null) {
      return permissionDao;
    } else {
      synchronized(this) {
        if(permissionDao == null) {
          permissionDao = new PermissionRecordDaoImpl(this);
        }
        return permissionDao;
      }
    }
  }

  /**
   * Lazily builds and caches a BookmarkDaoImpl, and every caller shares that instance.
   */
  @Override
  public BookmarkDao getBookmarkDao() {
    if (bookmarkDao != null) {
      return bookmarkDao;
    } else {
      synchronized(this) {
        if(bookmarkDao == null) {
          bookmarkDao = new BookmarkDaoImpl(this);
        }
        return bookmarkDao;
      }
    }
  }

  /**
   * Lazily builds and caches a BookNoteDaoImpl. A second thread arriving during creation waits on
   * the lock and then receives the same object.
   */
  @Override
  public BookNoteDao getNoteDao() {
    if (noteDao != null) {
      return noteDao;
    } else {
      synchronized(this) {
        if(noteDao == null) {
          noteDao = new BookNoteDaoImpl(this);
        }
        return noteDao;
      }
    }
  }

  /**
   * Lazily builds and caches a FeedbackMessageDaoImpl in feedbackDao.
   */
  @Override
  public FeedbackMessageDao getFeedbackDao() {
    if (feedbackDao != null) {
      return feedbackDao;
    } else {
      synchronized(this) {
        if(feedbackDao == null) {
          feedbackDao = new FeedbackMessageDaoImpl(this);
        }
        return feedbackDao;
      }
    }
  }

  /**
   * Lazily builds and caches a LocalTextChapterDaoImpl. The check inside the lock guarantees a
   * single instance even when the first calls race.
   */
  @Override
  public LocalTextChapterDao getLocalChapterDao() {
    if (localTextChapterDao != null) {
      return localTextChapterDao;
    } else {
      synchronized(this) {
        if(localTextChapterDao == null) {
          localTextChapterDao = new LocalTextChapterDaoImpl(this);
        }
        return localTextChapterDao;
      }
    }
  }
}
