/*
 * Migration from version 14 to 15 with one nullable TEXT column; existing shelf rows get NULL for
 * folderName.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * book_shelf_record 新增字段folderName
 */
public class Migration14To15 extends LoggingMigration {
    public Migration14To15() {
        super(14, 15);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        execAndLog(database, "ALTER TABLE book_shelf_record ADD COLUMN folderName TEXT");
    }
}
