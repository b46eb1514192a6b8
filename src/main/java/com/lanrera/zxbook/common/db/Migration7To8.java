/*
 * Migration from version 7 to 8 that drops read_limits_record and download_chapters_record along
 * with their data, then creates permission_record.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;

public class Migration7To8 extends LoggingMigration {
    public Migration7To8() {
        super(7, 8);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        execAndLog(database, "DROP TABLE read_limits_record");
        execAndLog(database, "DROP TABLE download_chapters_record");
        // The composite primary key allows one row per uid, bookId and chapterId; inserting the
        // same triple again conflicts.
        execAndLog(database, "CREATE TABLE IF NOT EXISTS `permission_record` (`uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `chapterId` INTEGER NOT NULL, PRIMARY KEY(`uid`, `bookId`, `chapterId`))");
    }
}
