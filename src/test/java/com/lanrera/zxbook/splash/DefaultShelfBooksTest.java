/*
 * Checks the default-book sync that the splash start runs, across three starts for one signed-in
 * user. The first start must set the package_books flag and leave the shelf empty. The second must
 * note load_package_books_last_time and add three package-type records. The third start, made
 * after the shelf is emptied, must change the time but add nothing. Preferences and shelf records
 * are polled with UserTestSupport.idleUntil, because the sync finishes off the main thread.
 */
package com.lanrera.zxbook.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.lanrera.zxbook.utils.SharedPrefsUtil;
import com.lanrera.zxbook.InitHelper;
import com.lanrera.zxbook.user.UserTestSupport;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The reader's start puts the server's default books on an empty shelf: the app's first start only notes it was
 * started (package_books), the start after it asks the server and adds them; a later start adds nothing more.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultShelfBooksTest {
    @BeforeClass
    public static void startBackend() {
        com.lanrera.testing.TestBackend.start();
    }

    @Test
    public void startPutsTheDefaultBooksOnTheShelf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        InitHelper.init(app);
        // The returned uid is the user whose shelf records are read throughout the test.
        long uid = UserTestSupport.signIn("13600035504");
        // as on a fresh install: never started, never given the default books (the prefs outlive earlier tests)
        SharedPrefsUtil.remove2("package_books");
        SharedPrefsUtil.remove2("load_package_books_last_time");

        start();
        UserTestSupport.idleUntil(() -> SharedPrefsUtil.getBoolean("package_books", false));
        // After the first start the shelf must still be empty.
        assertEquals(0, BookShelfManager.getInstance().getRecords(uid).size());

        start();
        // the three are added one by one on the shelf's thread, after the time is noted
        UserTestSupport.idleUntil(() -> SharedPrefsUtil.getLong("load_package_books_last_time") > 0
                && BookShelfManager.getInstance().getRecords(uid).size() >= 3);
        List<String> names = new ArrayList<>();
        for (BookShelfRecord record : BookShelfManager.getInstance().getRecords(uid)) {
            names.add(record.bookName);
            // Every added record must be of the package type.
            assertEquals(BookShelfRecord.TYPE_PACKAGE, record.bookType);
        }
        // Both lists use natural order (the null comparator), so the order in which books were
        // added does not matter.
        names.sort(null);
        List<String> expected = new ArrayList<>(List.of("山海异闻录", "长安月", "青云志"));
        expected.sort(null);
        assertEquals(expected, names);

        // the books were given once: a start after the user emptied the shelf adds nothing
        BookShelfManager.getInstance().deleteRecordsNow(BookShelfManager.getInstance().getRecords(uid), uid);
        // The noted time is kept so that the third start can be recognised by its change.
        long given = SharedPrefsUtil.getLong("load_package_books_last_time");
        start();
        // The test waits on the time rather than on the record count, because an empty shelf after
        // the start looks the same as one before it.
        UserTestSupport.idleUntil(() -> SharedPrefsUtil.getLong("load_package_books_last_time") != given);
        assertEquals(0, BookShelfManager.getInstance().getRecords(uid).size());
    }

    /** The reader's splash started, as far as its ad's load, which runs the default books' sync. */
    private static void start() {
        // setup() takes the splash through create, start and resume. It is then torn down at once,
        // and the work it started is awaited by the caller.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.pause().stop().destroy();
    }
}
