/*
 * Migration from version 13 to 14 that runs three column additions in order.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * bookmark_record 新增字段chapterName
 * open_history 新增字段wordCount,category
 */
public class Migration13To14 extends LoggingMigration {
    public Migration13To14() {
        super(13, 14);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // bookmark_record rows already present get an empty string, because a NOT NULL column
        // needs a default.
        execAndLog(database, "ALTER TABLE bookmark_record ADD COLUMN chapterName TEXT DEFAULT '' NOT NULL");
        execAndLog(database, "ALTER TABLE open_history ADD COLUMN wordCount INTEGER DEFAULT 0 NOT NULL");
        // category is left nullable, so open_history rows from before hold NULL.
        execAndLog(database, "ALTER TABLE open_history ADD COLUMN category TEXT");
    }
}
