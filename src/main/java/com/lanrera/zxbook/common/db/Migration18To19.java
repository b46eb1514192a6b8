/*
 * Migration from version 18 to 19; the DEFAULT 0 lets the NOT NULL status column fill existing
 * feedback rows.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * 反馈消息新增status字段
 */
public class Migration18To19 extends LoggingMigration {
    public Migration18To19() {
        super(18, 19);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        execAndLog(database, "ALTER TABLE feedback_message ADD COLUMN status INTEGER NOT NULL DEFAULT 0");
    }
}
