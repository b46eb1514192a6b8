/*
 * Base for one-step schema migrations that logs each SQL statement under a single tag before
 * running it, so subclasses only pass the version pair.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

import com.lanrera.android.logger.Logger;

public abstract class LoggingMigration extends Migration {
    public LoggingMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    /**
     * Logs before executing, so a statement that throws still shows up in the log.
     */
    protected void execAndLog(SupportSQLiteDatabase database, String sql) {
        Logger.d("MigrationBase" , "sql = " + sql);
        database.execSQL(sql);
    }
}
