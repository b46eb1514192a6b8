/*
 * Migration from version 11 to 12 that creates the feedback_message and total_read_time tables and
 * adds a uid column to read_time.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;

public class Migration11To12 extends LoggingMigration {
    public Migration11To12() {
        super(11, 12);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        execAndLog(database, "CREATE TABLE IF NOT EXISTS `feedback_message` (`_id` TEXT NOT NULL, `feedbackId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `message` TEXT, `imageList` TEXT, `time` INTEGER NOT NULL, `read` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
        execAndLog(database, "CREATE TABLE IF NOT EXISTS `total_read_time` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `day` TEXT, `totalTime` INTEGER NOT NULL)");
        // SQLite rejects a NOT NULL column added without a default, so DEFAULT -1 fills uid on
        // every existing read_time row.
        execAndLog(database, "ALTER TABLE read_time ADD COLUMN uid INTEGER DEFAULT -1 NOT NULL");
    }
}
