/*
 * Migration from version 10 to 11 that adds a nullable grantTypesStr column to user; existing rows
 * get NULL.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;

public class Migration10To11 extends LoggingMigration {
    public Migration10To11() {
        super(10, 11);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        execAndLog(database, "ALTER TABLE user ADD COLUMN grantTypesStr TEXT");
    }
}
