/*
 * Migration from version 6 to 7 that replaces download_chapters_record with a version that has
 * uid. Because the table is dropped first and nothing copies rows across, every stored download
 * record is lost.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * 重建 download_chapters_record，增加uid字段
 */
public class Migration6To7 extends LoggingMigration {
    public Migration6To7() {
        super(6, 7);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        execAndLog(database, "DROP TABLE download_chapters_record");
        execAndLog(database, "CREATE TABLE IF NOT EXISTS `download_chapters_record` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `downloadRecord` TEXT)");
    }
}
