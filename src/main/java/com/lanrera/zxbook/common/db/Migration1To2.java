/*
 * Migration from version 1 to 2 that drops read_history and recreates it with the listed columns,
 * so every row stored under version 1 is lost. It extends Migration directly and keeps its own
 * logging helper with a separate tag.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

import com.lanrera.android.logger.Logger;

/**
 * 重建 read_history 表
 */
public class Migration1To2 extends Migration {
    public Migration1To2() {
        super(1, 2);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // No IF EXISTS here, so a version-1 file must contain read_history, or this statement
        // throws and the open fails.
        execAndLog(database, "DROP TABLE read_history");
        execAndLog(database, "CREATE TABLE IF NOT EXISTS `read_history` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `chapterId` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL)");
    }

    /**
     * Logs before executing, under the tag Migration_1_2.
     */
    private void execAndLog(SupportSQLiteDatabase database, String sql) {
        Logger.d("Migration_1_2" , "sql = " + sql);
        database.execSQL(sql);
    }
}
