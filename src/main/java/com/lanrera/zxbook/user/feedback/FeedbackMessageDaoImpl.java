/*
 * Stores and reads feedback messages in the feedback_message table through Room's low-level
 * statement and query classes. The constructor builds three reusable statements on the shared
 * database: an insert-or-replace adapter, a full-row UPDATE keyed by _id, and a status-only
 * UPDATE. Each write method wraps its statement in a begin/mark-successful/end transaction. Each
 * read method takes a pooled query, maps every cursor row into a FeedbackMessage with the same
 * column-to-field mapping, and closes the cursor and releases the query in finally. The image list
 * is stored as text written and parsed by one shared StringListConverter, so both directions must
 * agree on its format.
 */
package com.lanrera.zxbook.user.feedback;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class FeedbackMessageDaoImpl implements FeedbackMessageDao {
    /**
     * Every statement and query below runs on this database, and every transaction here begins and
     * ends on it.
     */
    private final RoomDatabase database;
    private final EntityInsertionAdapter<FeedbackMessage> insertionAdapter;
    /**
     * Runs the full-row UPDATE built in the constructor; updateMessage and updateMessages go
     * through it.
     */
    private final EntityDeletionOrUpdateAdapter<FeedbackMessage> deletionAdapter;
    /**
     * Compiled once and handed out by acquire and taken back by release; only countMessages uses
     * it.
     */
    private final SharedSQLiteStatement updateStatusStatement;

    /**
     * One converter serves both binding (toJson) and reading (fromJson), which keeps the stored
     * image-list text in a single format.
     */
    private final StringListConverter converter = new StringListConverter();

    public FeedbackMessageDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<FeedbackMessage>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, FeedbackMessage message) {
                if (message.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, message.id);
                }
                statement.bindLong(2, message.feedbackId);
                statement.bindLong(3, message.type);
                if (message.content == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, message.content);
                }
                // A null result from the converter is stored as NULL in the imageList column.
                String strImageList = converter.toJson(message.imageList);
                if (strImageList == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, strImageList);
                }
                statement.bindLong(6, message.time);
                // SQLite has no boolean type, so read is stored as 1 or 0, and the read methods
                // decode any non-zero value as true.
                statement.bindLong(7, message.read ? 1L : 0L);
                statement.bindLong(8, message.status);
            }

            @Override
            public String createQuery() {
                // OR REPLACE means a row that clashes on a unique or primary key is deleted and
                // the new one inserted in its place, so saving the same message again does not
                // throw.
                return "INSERT OR REPLACE INTO `feedback_message`(`_id`,`feedbackId`,`type`,`message`,`imageList`,`time`,`read`,`status`) VALUES (?,?,?,?,?,?,?,?)";
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<FeedbackMessage>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, FeedbackMessage message) {
                if (message.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, message.id);
                }
                statement.bindLong(2, message.feedbackId);
                statement.bindLong(3, message.type);
                if (message.content == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, message.content);
                }
                String strImageList = converter.toJson(message.imageList);
                if (strImageList == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, strImageList);
                }
                statement.bindLong(6, message.time);
                statement.bindLong(7, message.read ? 1L : 0L);
                statement.bindLong(8, message.status);
                if (message.id == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, message.id);
                }
            }

            @Override
            public String createQuery() {
                // OR ABORT undoes just this statement on a constraint conflict and raises an
                // error. That error skips setTransactionSuccessful in the caller, so the
                // surrounding transaction rolls back.
                return "UPDATE OR ABORT `feedback_message` SET `_id` = ?,`feedbackId` = ?,`type` = ?,`message` = ?,`imageList` = ?,`time` = ?,`read` = ?,`status` = ? WHERE `_id` = ?";
            }
        };
        this.updateStatusStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Only status changes here: the first placeholder is the new status and the second
                // is the _id to match.
                return "UPDATE feedback_message SET status= ? WHERE _id = ?";
            }
        };
    }


    @Override
    public void insertMessage(FeedbackMessage message) {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally
        // rolls the write back.
        database.beginTransaction();
        try {
            insertionAdapter.insert(message);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertMessages(List<FeedbackMessage> messages) {
        database.beginTransaction();
        try {
            // The whole list is inserted inside one transaction, so either every message is
            // written or, on an exception, none is.
            insertionAdapter.insert(messages);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void updateMessages(List<FeedbackMessage> messages) {
        database.beginTransaction();
        try {
            // Each message is updated by its _id within the same transaction, and the changed-row
            // count from handleMultiple is not returned.
            deletionAdapter.handleMultiple(messages);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void updateMessage(FeedbackMessage message) {
        database.beginTransaction();
        try {
            deletionAdapter.handle(message);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int countMessages(String messageId, int status) {
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so it goes back for reuse even when the update throws.
        SupportSQLiteStatement statement = updateStatusStatement.acquire();
        database.beginTransaction();
        try {
            statement.bindLong(1, status);
            if (messageId == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, messageId);
            }
            // Returns the number of rows changed. That is 1 when a row with this _id exists and 0
            // otherwise, including a null id.
            int result = statement.executeUpdateDelete();
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
            updateStatusStatement.release(statement);
        }
    }

    @Override
    public List<FeedbackMessage> getAllMessages() {
        final String sql = "SELECT * FROM feedback_message";
        // The query takes zero bind arguments and comes from a shared pool, so it must be
        // released, which the finally block does.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);
        final Cursor cursor = database.query(query);
        try {
            // Column indexes are resolved once before the loop, and getColumnIndexOrThrow raises
            // IllegalArgumentException if the table lacks a column.
            final int columnId = cursor.getColumnIndexOrThrow("_id");
            final int columnFeedbackid = cursor.getColumnIndexOrThrow("feedbackId");
            final int columnType = cursor.getColumnIndexOrThrow("type");
            final int columnMessage = cursor.getColumnIndexOrThrow("message");
            final int columnImageList = cursor.getColumnIndexOrThrow("imageList");
            final int columnTime = cursor.getColumnIndexOrThrow("time");
            final int columnRead = cursor.getColumnIndexOrThrow("read");
            final int columnStatus = cursor.getColumnIndexOrThrow("status");
            // The list is presized to the row count, and an empty table yields an empty list,
            // never null.
            final List<FeedbackMessage> result = new ArrayList<>(cursor.getCount());
            while(cursor.moveToNext()) {
                final FeedbackMessage item = new FeedbackMessage();
                item.id = cursor.getString(columnId);
                item.feedbackId = cursor.getLong(columnFeedbackid);
                item.type = cursor.getInt(columnType);
                item.content = cursor.getString(columnMessage);
                final String imageListJson = cursor.getString(columnImageList);
                // The stored text, possibly NULL, is turned back into a list by the same converter
                // that wrote it.
                item.imageList = converter.fromJson(imageListJson);
                item.time = cursor.getLong(columnTime);
                item.read = cursor.getInt(columnRead) != 0;
                item.status = cursor.getInt(columnStatus);
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public int getMessageCount() {
        // Counts rows that are both unread and at status 0; for example, three unread rows with
        // statuses 0, 0 and 1 give 2. COUNT(feedbackId) leaves out rows whose feedbackId is NULL.
        final String sql = "SELECT COUNT(feedbackId) FROM feedback_message WHERE read = 0 AND status = 0";
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);
        final Cursor cursor = database.query(query);
        try {
            // An aggregate COUNT yields one row even on an empty table, so the fallback 0 only
            // covers a cursor with no rows at all.
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<FeedbackMessage> getMessagesByFeedbackId(long feedbackId) {
        // Returns only the messages of one feedbackId, oldest first by time, and an unknown id
        // returns an empty list.
        final String sql = "SELECT * FROM feedback_message WHERE feedbackId = ? ORDER BY time ASC";
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
        query.bindLong(1, feedbackId);
        final Cursor cursor = database.query(query);
        try {
            final int columnId = cursor.getColumnIndexOrThrow("_id");
            final int columnFeedbackid = cursor.getColumnIndexOrThrow("feedbackId");
            final int columnType = cursor.getColumnIndexOrThrow("type");
            final int columnMessage = cursor.getColumnIndexOrThrow("message");
            final int columnImageList = cursor.getColumnIndexOrThrow("imageList");
            final int columnTime = cursor.getColumnIndexOrThrow("time");
            final int columnRead = cursor.getColumnIndexOrThrow("read");
            final int columnStatus = cursor.getColumnIndexOrThrow("status");
            final List<FeedbackMessage> result = new ArrayList<>(cursor.getCount());
            while(cursor.moveToNext()) {
                final FeedbackMessage item = new FeedbackMessage();
                item.id = cursor.getString(columnId);
                item.feedbackId = cursor.getLong(columnFeedbackid);
                item.type = cursor.getInt(columnType);
                item.content = cursor.getString(columnMessage);
                final String imageListJson = cursor.getString(columnImageList);
                item.imageList = converter.fromJson(imageListJson);
                item.time = cursor.getLong(columnTime);
                item.read = cursor.getInt(columnRead) != 0;
                item.status = cursor.getInt(columnStatus);
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<FeedbackMessage> queryMessagesByFeedbackId(long feedbackId) {
        // Uses the same mapping and ordering as getMessagesByFeedbackId, but keeps only rows whose
        // status is 0.
        final String sql = "SELECT * FROM feedback_message WHERE feedbackId = ? AND status = 0 ORDER BY time ASC";
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
        query.bindLong(1, feedbackId);
        final Cursor cursor = database.query(query);
        try {
            final int columnId = cursor.getColumnIndexOrThrow("_id");
            final int columnFeedbackid = cursor.getColumnIndexOrThrow("feedbackId");
            final int columnType = cursor.getColumnIndexOrThrow("type");
            final int columnMessage = cursor.getColumnIndexOrThrow("message");
            final int columnImageList = cursor.getColumnIndexOrThrow("imageList");
            final int columnTime = cursor.getColumnIndexOrThrow("time");
            final int columnRead = cursor.getColumnIndexOrThrow("read");
            final int columnStatus = cursor.getColumnIndexOrThrow("status");
            final List<FeedbackMessage> result = new ArrayList<>(cursor.getCount());
            while(cursor.moveToNext()) {
                final FeedbackMessage item = new FeedbackMessage();
                item.id = cursor.getString(columnId);
                item.feedbackId = cursor.getLong(columnFeedbackid);
                item.type = cursor.getInt(columnType);
                item.content = cursor.getString(columnMessage);
                final String imageListJson = cursor.getString(columnImageList);
                item.imageList = converter.fromJson(imageListJson);
                item.time = cursor.getLong(columnTime);
                item.read = cursor.getInt(columnRead) != 0;
                item.status = cursor.getInt(columnStatus);
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
