/*
 * Migration from version 5 to 6 that creates two tables, each with an autoincrement _id key.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * 新增书籍限制读取记录表、书籍下载记录表
 */
public class Migration5To6 extends LoggingMigration {
    public Migration5To6() {
        super(5, 6);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // read_limits_record holds one TEXT value per row, keyed to a user by uid.
        execAndLog(database, "CREATE TABLE IF NOT EXISTS `read_limits_record` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `readLimitsRecord` TEXT)");
        // This table has no uid column yet; the 6-to-7 step recreates it with one.
        execAndLog(database, "CREATE TABLE IF NOT EXISTS `download_chapters_record` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,`bookId` INTEGER NOT NULL, `downloadRecord` TEXT)");
    }
}
