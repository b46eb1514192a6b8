package com.lanrera.android.stat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class EventDbHelper extends SQLiteOpenHelper {
    public EventDbHelper(Context context) {
        super(context, "zxstat.db", null, 1);
    }

    public long countEvents() {
        SQLiteDatabase db = getReadableDatabase();
        // Counts every row in the event table.
        return DatabaseUtils.queryNumEntries(db, "event");
    }

    public long insertEvent(Event event) {
        // Gets the data repository in write mode
        SQLiteDatabase db = getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("type", event.type);
        values.put("event_name", event.name);
        values.put("net", event.net);
        values.put("value_map", event.uxipStr);
        values.put("timestamp", event.tm);

        // Insert the new row, returning the primary key value of the new row
        return db.insert("event", null, values);
    }

    public List<Event> queryEvents(int maxEvents) {
        // Gets the data repository in read mode
        SQLiteDatabase db = getReadableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                "_id",
                "event_name",
                "net",
                "value_map",
                "timestamp",
                "type"
        };
        // No ORDER BY, so the batch order is whatever SQLite returns; the limit is maxEvents.
        Cursor cursor = db.query(
                "event",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null,               // The sort order
                String.valueOf(maxEvents)
        );
        List<Event> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            long id = cursor.getLong(
                    cursor.getColumnIndexOrThrow("_id"));
            String type = cursor.getString(
                    cursor.getColumnIndexOrThrow("type"));
            String name = cursor.getString(
                    cursor.getColumnIndexOrThrow("event_name"));
            long timestamp = cursor.getLong(
                    cursor.getColumnIndexOrThrow("timestamp"));
            String net = cursor.getString(
                    cursor.getColumnIndexOrThrow("net"));
            String valueMapStr = cursor.getString(
                    cursor.getColumnIndexOrThrow("value_map"));
            result.add(new Event(id, type, name, timestamp, net, valueMapStr));
        }
        cursor.close();
        return result;
    }

    public List<Long> deleteEvents(List<Event> events) {
        List<Long> result = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        for (Event event : events) {
            long id = event.id;
            // todo 提高删除效率 , 最好能批量删除
            int count = db.delete("event",
                    "_id = ?",
                    new String[]{String.valueOf(id)});
            // Only ids whose row existed and was removed are reported back.
            if (count != 0) {
                result.add(id);
            }
        }
        return result;
    }

    /**
     * remove old events
     *
     * @return remaining events count
     */
    public long trimEvents() {
        // Keeps the 1000 rows with the highest _id; with AUTOINCREMENT these are the newest
        // inserts.
        long remaining = 1000L;
        SQLiteDatabase db = getWritableDatabase();
        // delete old
        db.execSQL("delete from event where (_id not in (select _id from event order by _id desc limit "
                + remaining + "))"
        );
        // Returns the target count, not the number of rows actually left.
        return remaining;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE event (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_name TEXT, type TEXT, timestamp LONG, net TEXT, value_map TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
