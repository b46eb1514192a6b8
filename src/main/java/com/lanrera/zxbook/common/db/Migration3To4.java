/*
 * Migration from version 3 to 4 that removes every local_text_chapter row while leaving the table
 * structure unchanged.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * 清空 local_text_chapter 表
 */
public class Migration3To4 extends LoggingMigration {
    public Migration3To4() {
        super(3, 4);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        execAndLog(database, "DELETE FROM local_text_chapter");
    }
}
