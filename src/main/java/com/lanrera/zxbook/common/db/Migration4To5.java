/*
 * Migration from version 4 to 5; the class is package-private, so only same-package code such as
 * AppDatabase can construct it.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * 新增浏览历史记录表
 */
class Migration4To5 extends LoggingMigration {
    public Migration4To5() {
        super(4, 5);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // IF NOT EXISTS turns the create into a no-op when open_history is already present.
        execAndLog(database, "CREATE TABLE IF NOT EXISTS `open_history` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `book_id` INTEGER NOT NULL, `lastReadTime` INTEGER NOT NULL, `author` TEXT, `desc` TEXT, `img` TEXT, `bookName` TEXT)");
    }
}
