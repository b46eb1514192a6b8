/*
 * Uploads a local shelf book through the sync page. The test first empties the guest's cloud shelf
 * with SyncApiWrapper, writes a small text file and inserts a BookShelfRecord for it, then taps
 * that row's status control on SyncListActivity. It polls the cloud list through uploaded() until
 * the file appears there. The file name ties the shelf record, the sync row and the cloud entry
 * together.
 */
package com.lanrera.zxbook.user.shelf;

import static com.lanrera.zxbook.user.UserTestSupport.idleUntil;
import static com.lanrera.zxbook.user.UserTestSupport.rowOf;
import static com.lanrera.zxbook.user.UserTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.user.UserTestSupport;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.sync.SyncApiWrapper;
import com.lanrera.zxbook.user.shelf.sync.SyncListActivity;
import com.lanrera.zxbook.user.shelf.sync.bean.SyncBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Cloud shelf: a local book on the shelf is listed on the sync page, switching its sync on uploads
 * it to the user's cloud shelf.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp") // a screen that shows every row
public class CloudShelfSyncJobTest extends UserTestSupport.GuestTest {
    @Test
    public void localShelfBookIsUploadedFromTheSyncList() throws Exception {
        shadowOf(Looper.getMainLooper()).idle(); // the guest's sign-in news reaches the sync manager first
        long uid = UserManager.getInstance().getUserId();
        // the guest is one server account in every test: books earlier tests synced would count toward its limit of three
        for (SyncBook earlier : SyncApiWrapper.fetchSyncBooks()) {
            // A failed delete stops the test here, not later at the limit of three.
            assertTrue(SyncApiWrapper.deleteBook(earlier.bookKey));
        }
        File book = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "山居.txt");
        try (FileOutputStream out = new FileOutputStream(book)) {
            // The UTF-8 bytes written here are the size the cloud entry must report.
            out.write("第一章\n山间小屋，炉火正旺。".getBytes(StandardCharsets.UTF_8));
        }
        // The record names the book without its extension; the sync row and the cloud entry show
        // the file name.
        BookShelfManager.getInstance().insertRecord(new BookShelfRecord(0, "山居", book.getPath(), "", 0, 0), uid);

        // The controller is kept so the page can be torn down at the end.
        org.robolectric.android.controller.ActivityController<SyncListActivity> open = Robolectric.buildActivity(SyncListActivity.class).setup();
        Activity sync = open.get();
        RecyclerView list = sync.findViewById(android.R.id.list);
        idleUntil(() -> withText(list, "山居.txt") != null); // the guest's cloud may hold earlier tests' books too
        rowOf(list, withText(list, "山居.txt")).findViewById(R.id.status).performClick();
        // the guest's cloud may hold books that earlier tests synced: this test looks for its own
        idleUntil(() -> uploaded() != null);
        // The cloud copy's size equals the bytes on disk.
        assertEquals(book.length(), uploaded().size);
        open.pause().stop().destroy();
    }

    /**
     * Fetches the whole cloud list on every call and returns the entry with this file name, or
     * null while it is absent.
     */
    private static SyncBook uploaded() {
        for (SyncBook cloud : SyncApiWrapper.fetchSyncBooks()) {
            if ("山居.txt".equals(cloud.bookName)) {
                return cloud;
            }
        }
        return null;
    }
}
