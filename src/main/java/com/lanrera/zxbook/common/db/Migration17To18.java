/*
 * Migration from version 17 to 18 that deletes every read_time row but keeps the table and its
 * columns.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * 17-18 将read_time直接清空
 */
public class Migration17To18 extends LoggingMigration {
    public Migration17To18() {
        super(17, 18);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        execAndLog(database, "DELETE FROM read_time");
    }
}
