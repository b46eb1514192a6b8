/*
 * Migration from version 15 to 16; the NOT NULL column needs DEFAULT 0, which fills every existing
 * total_read_time row.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * 15->16 total_read_time 新增字段freeTotalTime
 */
public class Migration15To16 extends LoggingMigration {
    public Migration15To16() {
        super(15, 16);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        execAndLog(database, "ALTER TABLE total_read_time ADD COLUMN freeTotalTime INTEGER DEFAULT 0 NOT NULL");
    }
}
