/*
 * Migration from version 8 to 9 that creates bookmark_record and adds a chapterName column to
 * reading_record.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * 新增书签记录表
 */
public class Migration8To9 extends LoggingMigration {
    public Migration8To9() {
        super(8, 9);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // Every column except _id is NOT NULL, so each insert must supply path, markText, progress
        // and all the index fields.
        execAndLog(database, "CREATE TABLE IF NOT EXISTS `bookmark_record` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `path` TEXT NOT NULL, `chapterId` INTEGER NOT NULL, `paragraphIndex` INTEGER NOT NULL, `elementIndex` INTEGER NOT NULL, `charIndex` INTEGER NOT NULL, `saveTime` INTEGER NOT NULL, `markText` TEXT NOT NULL, `progress` TEXT NOT NULL)");
        // This call goes straight to execSQL, so it is not logged. The new column is nullable, so
        // existing reading_record rows get NULL.
        database.execSQL("ALTER TABLE reading_record ADD COLUMN chapterName TEXT");
    }
}
