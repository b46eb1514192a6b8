/*
 * Migration from version 12 to 13, run only when Room opens a file stored at version 12.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * book_shelf_record 新增字段updateChapters
 */
public class Migration12To13 extends LoggingMigration {
    public Migration12To13() {
        super(12, 13);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // The non-null DEFAULT is required for a NOT NULL ADD COLUMN; existing shelf rows start
        // with 0.
        execAndLog(database, "ALTER TABLE book_shelf_record ADD COLUMN updateChapters INTEGER DEFAULT 0 NOT NULL");
    }
}
