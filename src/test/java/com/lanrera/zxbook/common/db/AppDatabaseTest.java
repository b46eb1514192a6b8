/*
 * Checks the local Room database through AppDatabase's process-wide singleton. setUp uses
 * reflection to take the existing instance out of the private static field "instance", so each
 * test opens its own. tearDown closes that one and puts the earlier instance back. All DAO work
 * goes through offMain, which runs a callable on a new thread and rethrows its failure on the test
 * thread, so assertions made inside still fail the test. One test covers PermissionRecordDao
 * queries; the other rebuilds three tables in an older layout, marks the file as version 16 and
 * reopens it to check the migrated rows.
 */
package com.lanrera.zxbook.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.book.PermissionRecord;
import com.lanrera.zxbook.book.PermissionRecordDao;
import com.lanrera.zxbook.user.feedback.FeedbackMessage;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/** The local database opens at version 19, migrates an older file in place, and its DAOs read and write. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    private Application app;

    /** The process's instance from earlier tests: the app's singletons hold its DAOs, so it stays open and is put back. */
    private AppDatabase kept;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppUtils.setApplication(app);
        // Clearing the field makes getInstance in this test build a new instance instead of
        // reusing the shared one.
        kept = swapInstance(null);
    }

    @After
    public void tearDown() throws Exception {
        // The test's own instance is closed before the kept one is restored; in the other order
        // resetInstance would close the instance the app's singletons still use.
        resetInstance();
        swapInstance(kept);
    }

    /** AppDatabase keeps one instance for the process; a test that reopens the file closes and drops its own. */
    private static void resetInstance() throws Exception {
        AppDatabase own = swapInstance(null);
        if (own != null) {
            own.close();
        }
    }

    /**
     * Sets the static field to next and returns what it held before; passing null clears it. The
     * field name must match AppDatabase's declaration, or getDeclaredField throws
     * NoSuchFieldException.
     */
    private static AppDatabase swapInstance(AppDatabase next) throws Exception {
        Field field = AppDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        AppDatabase old = (AppDatabase) field.get(null);
        field.set(null, next);
        return old;
    }

    /** Room refuses the main thread, as the app's callers know: the DAO work runs on a worker. */
    private static void offMain(Callable<Void> body) throws Exception {
        FutureTask<Void> task = new FutureTask<>(body);
        Thread thread = new Thread(task);
        thread.start();
        try {
            // get blocks until the callable has finished on the worker thread, so the test never
            // ends before the DAO work does.
            task.get();
        } catch (ExecutionException e) {
            // A failed assertion inside the callable is an AssertionError, an Error, wrapped in
            // ExecutionException; it is unwrapped here so JUnit reports the assertion itself, and
            // any other cause is rethrown as the Exception it was.
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (Exception) e.getCause();
        }
    }

    @Test
    public void permissionRecordsAreWrittenReadAndDeleted() throws Exception {
        offMain(() -> {
            PermissionRecordDao dao = AppDatabase.getInstance().getBookDao();
            dao.insert(record(7, 100, 1));
            dao.insert(record(7, 100, 2));
            // Repeats the previous insert; the checks below show only one row survives: book 100
            // holds three rows (uid 7 with chapters 1 and 2, uid -1 with chapter 3).
            dao.insert(record(7, 100, 2));
            dao.insert(record(-1, 100, 3));

            assertEquals(Arrays.asList(1L, 2L), dao.findChapterIds(7, 100));
            assertEquals(3, dao.findByBookId(100).size());
            assertEquals(3, dao.findRecord(-1, 100, 3).chapterId);
            // findRecord gives null when nothing matches: chapter 3 exists only under uid -1.
            assertNull(dao.findRecord(7, 100, 3));

            // delete receives a newly built record with the same uid, book and chapter, and that
            // is enough to remove the stored row.
            dao.delete(record(7, 100, 1));
            assertEquals(Arrays.asList(2L), dao.findChapterIds(7, 100));
            dao.deleteAll(dao.findByBookId(100));
            assertEquals(0, dao.findByBookId(100).size());
            return null;
        });
    }

    @Test
    public void versionSixteenFileMigratesStepByStepAndKeepsItsRows() throws Exception {
        // Let Room lay out version 19, then turn the file back into its version 16 form: the shelf
        // without bookMark (16 to 17), read times kept (17 to 18 drops them), feedback without status (18 to 19).
        offMain(() -> {
            // Any query opens the database, so Room creates the file at the current version before
            // the tables are rewritten.
            AppDatabase.getInstance().getBookDao().findByBookId(0);
            return null;
        });
        // The instance is closed and dropped so the raw SQLiteDatabase can edit the file, and the
        // next getInstance reopens it and runs the migrations.
        resetInstance();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("zxbook.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("DROP TABLE book_shelf_record");
        db.execSQL("CREATE TABLE `book_shelf_record` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookId` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `bookName` TEXT, `lastUpdateChapter` INTEGER NOT NULL, `folderName` TEXT, `auth` TEXT, `path` TEXT NOT NULL, `image` TEXT, `bookType` INTEGER NOT NULL, `status` INTEGER NOT NULL, `addTime` INTEGER NOT NULL, `isUpdate` INTEGER NOT NULL, `updateChapters` INTEGER NOT NULL, `chapterId` INTEGER NOT NULL, `paragraphIndex` INTEGER NOT NULL, `wordIndex` INTEGER NOT NULL, `charIndex` INTEGER NOT NULL)");
        // The row's uid -1, book 77 and empty path are what queryByBookAndPaths asks for after
        // migration.
        db.execSQL("INSERT INTO book_shelf_record (bookId, uid, bookName, lastUpdateChapter, path, bookType, status, addTime, isUpdate, updateChapters, chapterId, paragraphIndex, wordIndex, charIndex) VALUES (77, -1, 'kept', 0, '', 2, 0, 1000, 0, 0, 0, 0, 0, 0)");
        // A read-time row for uid -1; the 17-to-18 step drops it, so getReadTime(-1) must come
        // back null.
        db.execSQL("INSERT INTO read_time (uid, day, bookId, startTime, endTime) VALUES (-1, '20260101', 77, 1000, 2000)");
        db.execSQL("DROP TABLE feedback_message");
        db.execSQL("CREATE TABLE `feedback_message` (`_id` TEXT NOT NULL, `feedbackId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `message` TEXT, `imageList` TEXT, `time` INTEGER NOT NULL, `read` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
        db.execSQL("INSERT INTO feedback_message (_id, feedbackId, type, message, time, read) VALUES ('m1', 5, 1, 'hello', 1000, 0)");
        // With the stored version at 16, Room's next open runs 16 to 17, 17 to 18 and 18 to 19 in
        // turn.
        db.setVersion(16);
        db.close();

        offMain(() -> {
            List<BookShelfRecord> shelf = AppDatabase.getInstance().getShelfDao().queryByBookAndPaths(-1, 77, new String[]{""}, new int[]{0});
            assertEquals(1, shelf.size());
            assertEquals("kept", shelf.get(0).bookName);
            assertNull(shelf.get(0).bookMark);
            assertNull(AppDatabase.getInstance().getReadTimeDao().getReadTime(-1));
            List<FeedbackMessage> messages = AppDatabase.getInstance().getFeedbackDao().queryMessagesByFeedbackId(5);
            assertEquals(1, messages.size());
            // The message column's text comes back in the content field, and the status added by
            // the 18-to-19 step reads 0.
            assertEquals("hello", messages.get(0).content);
            assertEquals(0, messages.get(0).status);
            return null;
        });
    }

    /**
     * Builds a PermissionRecord with only uid, bookId and chapterId set, used both for inserts and
     * for the delete match.
     */
    private static PermissionRecord record(long uid, long bookId, long chapterId) {
        PermissionRecord record = new PermissionRecord();
        record.uid = uid;
        record.bookId = bookId;
        record.chapterId = chapterId;
        return record;
    }
}
