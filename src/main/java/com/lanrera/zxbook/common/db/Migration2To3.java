/*
 * Migration from version 2 to 3 that adds four reading-position columns to book_shelf_record. It
 * logs each statement inline before running it instead of using a shared helper.
 */
package com.lanrera.zxbook.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

import com.lanrera.android.logger.Logger;

/**
 * book_shelf_record 表增加阅读进度字段
 */
public class Migration2To3 extends Migration {
    public Migration2To3() {
        super(2, 3);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // Every column is NOT NULL, which SQLite accepts on ADD COLUMN only with a non-null
        // default. Existing shelf rows therefore start at 0 for chapterId, paragraphIndex,
        // wordIndex and charIndex.
        String sql1 = "ALTER TABLE book_shelf_record ADD COLUMN chapterId INTEGER DEFAULT 0 NOT NULL";
        // The label goes inside the message string, not as a separate tag argument.
        Logger.d("Migration_2_3: sql = " + sql1);
        database.execSQL(sql1);

        // The statements run one after another; if one throws, the columns after it are not added.
        String sql2 = "ALTER TABLE book_shelf_record ADD COLUMN paragraphIndex INTEGER DEFAULT 0 NOT NULL";
        Logger.d("Migration_2_3: sql = " + sql2);
        database.execSQL(sql2);

        String sql3 = "ALTER TABLE book_shelf_record ADD COLUMN wordIndex INTEGER DEFAULT 0 NOT NULL";
        Logger.d("Migration_2_3: sql = " + sql3);
        database.execSQL(sql3);

        String sql4 = "ALTER TABLE book_shelf_record ADD COLUMN charIndex INTEGER DEFAULT 0 NOT NULL";
        Logger.d("Migration_2_3: sql = " + sql4);
        database.execSQL(sql4);
    }


}
