/*
 * Migration from version 16 to 17 adding a nullable TEXT column; existing shelf rows hold NULL for
 * bookMark.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * 16->17 book_shelf_record 新增字段bookMark
 */
public class Migration16To17 extends LoggingMigration {
    public Migration16To17() {
        super(16, 17);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        execAndLog(database, "ALTER TABLE book_shelf_record ADD COLUMN bookMark TEXT");
    }
}
