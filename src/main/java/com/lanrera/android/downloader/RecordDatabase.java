/*
 * SQLite-backed DownloadStore that keeps one row per URL in a records table, with the URL as
 * primary key. Each parts list is flattened into one text column and parsed back on load. Every
 * operation opens the database through an overridden getter that raises a reference count. Its
 * finally block calls close(), which lowers the count and closes the helper only at zero, so
 * overlapping operations do not close a database another still uses.
 */
package com.lanrera.android.downloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RecordDatabase extends SQLiteOpenHelper implements DownloadStore {

    /**
     * Number of database handles in use: raised by each get*Database call and lowered by close().
     */
    private AtomicInteger refCount;

    RecordDatabase(Context context) {
        // Opens a database file named Downloader at schema version 1 with the default cursor
        // factory.
        super(context, "Downloader", null, 1);
        refCount = new AtomicInteger();
    }

    /**
     * Writes each part as start,end,progress,error and joins parts with semicolons. For example,
     * two parts become "0,49,10,0;50,99,0,0". A null list yields an empty string.
     */
    private String encodeParts(List<DownloadInfo.DownloadPart> parts) {
        StringBuilder builder = new StringBuilder();
        if (parts == null) {
            return builder.toString();
        }

        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                builder.append(";");
            }
            DownloadInfo.DownloadPart part = parts.get(i);
            builder.append(part.getStart());
            builder.append(",");
            builder.append(part.getEnd());
            builder.append(",");
            builder.append(part.getProgress());
            builder.append(",");
            builder.append(part.getError());
        }

        return builder.toString();
    }

    /**
     * Inverse of encodeParts: null or empty text gives null. Otherwise every semicolon group must
     * hold four comma-separated numbers, or parsing throws.
     */
    private List<DownloadInfo.DownloadPart> decodeParts(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        String[] split = text.split(";");
        List<DownloadInfo.DownloadPart> parts = new ArrayList<>(split.length);
        for (String s : split) {
            String[] item = s.split(",");
            DownloadInfo.DownloadPart part = new DownloadInfo.DownloadPart();
            part.setStart(Long.parseLong(item[0]));
            part.setEnd(Long.parseLong(item[1]));
            part.setProgress(Long.parseLong(item[2]));
            part.setError(Integer.parseInt(item[3]));
            parts.add(part);
        }

        return parts;
    }


    /**
     * 获取所有记录信息
     */
    @Override
    public List<DownloadInfo> getRecords() {
        // Stays null when the table has no rows, so callers receive null rather than an empty
        // list.
        List<DownloadInfo> records = null;
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(Contract.TABLE_NAME,
                    null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                records = new ArrayList<>();
                do {
                    DownloadInfo info = new DownloadInfo();
                    info.setUrl(cursor.getString(cursor.getColumnIndex(Contract.COLUMN_URL)));
                    info.setPath(cursor.getString(cursor.getColumnIndex(Contract.COLUMN_PATH)));
                    info.setSize(cursor.getLong(cursor.getColumnIndex(Contract.COLUMN_SIZE)));
                    info.setThreads(cursor.getInt(cursor.getColumnIndex(Contract.COLUMN_THREADS)));
                    String parts = cursor.getString(cursor.getColumnIndex(Contract.COLUMN_PARTS));
                    info.setParts(decodeParts(parts));
                    info.setStatus(cursor.getInt(cursor.getColumnIndex(Contract.COLUMN_STATUS)));
                    records.add(info);
                } while (cursor.moveToNext());
            }
        } finally {
            // Closes the cursor, then releases the reference taken by getReadableDatabase.
            IoUtil.closeQuietly(cursor);
            close();
        }

        return records;
    }

    @Override
    public void saveRecord(DownloadInfo info) {
        try {
            SQLiteDatabase db = getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(Contract.COLUMN_URL, info.getUrl());
            values.put(Contract.COLUMN_PATH, info.getPath());
            values.put(Contract.COLUMN_SIZE, info.getSize());
            values.put(Contract.COLUMN_THREADS, info.getThreads());
            values.put(Contract.COLUMN_PARTS, encodeParts(info.getParts()));
            values.put(Contract.COLUMN_STATUS, info.getStatus());

            // Upsert: updates the row for this URL and inserts only when no row matched.
            int row = db.update(Contract.TABLE_NAME, values, Contract.COLUMN_URL + " = ?",
                    new String[]{String.valueOf(info.getUrl())});
            if (row <= 0) {
                long id = db.insert(Contract.TABLE_NAME, null, values);
                Logger.d("insert: id = " + id);
            }
        } finally {
            close();
        }
    }

    @Override
    public int deleteRecord(DownloadInfo info) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            return db.delete(Contract.TABLE_NAME, Contract.COLUMN_URL + "=?",
                    new String[]{String.valueOf(info.getUrl())});
        } finally {
            close();
        }
    }

    @Override
    public synchronized void close() {
        // Each close must pair with one earlier get*Database call. The count reaching zero closes
        // the real database; a higher count is only logged.
        int i = refCount.decrementAndGet();
        if (i == 0) {
            super.close();
        } else {
            Logger.d("close: count = " + i);
        }
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        refCount.incrementAndGet();
        return super.getReadableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        refCount.incrementAndGet();
        return super.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only the URL column is declared, as primary key, which keeps one record per URL. The
        // other columns have no declared type and rely on SQLite's dynamic typing.
        String sql = String.format("create table if not exists %s (%s primary key,  %s, %s, %s, %s, %s);",
                Contract.TABLE_NAME,
                Contract.COLUMN_URL,
                Contract.COLUMN_PATH, Contract.COLUMN_SIZE,
                Contract.COLUMN_THREADS, Contract.COLUMN_PARTS, Contract.COLUMN_STATUS);
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public static abstract class Contract {
        public static final String TABLE_NAME = "records";
        public static final String COLUMN_URL = "url";
        public static final String COLUMN_PATH = "path";
        public static final String COLUMN_SIZE = "size";
        public static final String COLUMN_THREADS = "threads";
        public static final String COLUMN_PARTS = "parts";
        public static final String COLUMN_STATUS = "status";

    }
}
