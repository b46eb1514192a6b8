/*
 * Room database for the app: abstract getters hand out one DAO per data area, and a lazily built
 * singleton opens the file zxbook.db. Callers go through getInstance, which builds the database
 * once with the context from AppUtils. It registers eighteen one-step migrations that chain schema
 * versions 1 through 19, so an older file is upgraded in place instead of failing to open.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.book.PermissionRecordDao;
import com.lanrera.zxbook.reader.bookmark.BookmarkDao;
import com.lanrera.zxbook.reader.model.local.LocalTextChapterDao;
import com.lanrera.zxbook.reader.note.BookNoteDao;
import com.lanrera.zxbook.reader.record.ReadingRecordDao;
import com.lanrera.zxbook.reader.stats.ReadTimeDao;
import com.lanrera.zxbook.reader.stats.ReadTrackDao;
import com.lanrera.zxbook.user.account.UserDao;
import com.lanrera.zxbook.user.feedback.FeedbackMessageDao;
import com.lanrera.zxbook.user.setting.record.AutoBuyRecordDao;
import com.lanrera.zxbook.user.setting.record.NotificationRecordDao;
import com.lanrera.zxbook.user.shelf.BookShelfRecordDao;

/**
 * 数据库主类
 */
public abstract class AppDatabase extends RoomDatabase {
    /**
     * Room generates the bodies of these abstract getters when build() creates the database, so
     * they only work on the instance getInstance returns.
     */
    public abstract UserDao getAccountDao();

    public abstract BookShelfRecordDao getShelfDao();

    public abstract ReadingRecordDao getReaderDao();

    public abstract ReadTimeDao getReadTimeDao();

    public abstract AutoBuyRecordDao getSettingRecordDao();

    public abstract NotificationRecordDao getSettingHistoryDao();

    public abstract ReadTrackDao getReadStatsDao();

    public abstract PermissionRecordDao getBookDao();

    public abstract BookmarkDao getBookmarkDao();

    public abstract BookNoteDao getNoteDao();

    public abstract FeedbackMessageDao getFeedbackDao();

    public abstract LocalTextChapterDao getLocalChapterDao();

    /**
     * Stays null until the first getInstance call, then is reused for the rest of the process.
     */
    private static AppDatabase instance = null;

    /**
     * synchronized on the class, so two threads calling at once cannot both see null and build two
     * databases.
     */
    public synchronized static AppDatabase getInstance() {
        if (instance == null) {
            // On open, Room chains the registered steps from the file's stored version upward; a
            // version-12 file runs 12To13, then 13To14, and so on. A stored version with no path
            // through these steps makes the open throw. allowMainThreadQueries stops Room from
            // throwing when DAO calls run on the UI thread.
            instance = Room.databaseBuilder(AppUtils.getContext(), AppDatabase.class, "zxbook.db")
                    .addMigrations(new Migration1To2())
                    .addMigrations(new Migration2To3())
                    .addMigrations(new Migration3To4())
                    .addMigrations(new Migration4To5())
                    .addMigrations(new Migration5To6())
                    .addMigrations(new Migration6To7())
                    .addMigrations(new Migration7To8())
                    .addMigrations(new Migration8To9())
                    .addMigrations(new Migration9To10())
                    .addMigrations(new Migration10To11())
                    .addMigrations(new Migration11To12())
                    .addMigrations(new Migration12To13())
                    .addMigrations(new Migration13To14())
                    .addMigrations(new Migration14To15())
                    .addMigrations(new Migration15To16())
                    .addMigrations(new Migration16To17())
                    .addMigrations(new Migration17To18())
                    .addMigrations(new Migration18To19())
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }
}
