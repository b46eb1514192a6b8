/*
 * Puts a book in the guest's cloud with SyncManager.uploadBook, then deletes the local file so the
 * download page shows a cloud-only entry. The test ticks that row, taps download, and polls the
 * shelf with shelved() until the record appears. It then compares the downloaded file's name and
 * bytes with what was uploaded.
 */
package com.lanrera.zxbook.user.shelf;

import static com.lanrera.zxbook.user.UserTestSupport.idleUntil;
import static com.lanrera.zxbook.user.UserTestSupport.rowOf;
import static com.lanrera.zxbook.user.UserTestSupport.withText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.user.UserTestSupport;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.sync.SyncDownloadActivity;
import com.lanrera.zxbook.user.shelf.sync.SyncManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Cloud shelf download: a book on the user's cloud shelf that this device lacks is listed on the
 * download page; ticking it and tapping download puts the file on the device and the book on the
 * shelf.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp") // a screen that shows every row the guest's cloud holds
public class SyncDownloadJobTest extends UserTestSupport.GuestTest {
    @Test
    public void cloudBookIsDownloadedOntoTheShelf() throws Exception {
        shadowOf(Looper.getMainLooper()).idle(); // the guest's sign-in news reaches the sync manager first
        long uid = UserManager.getInstance().getUserId();
        File book = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "溪亭.txt");
        byte[] text = "第一章\n溪亭日暮，沉醉不知归路。".getBytes(StandardCharsets.UTF_8);
        Files.write(book.toPath(), text);
        // The key includes the user id, so it belongs to this guest.
        assertTrue(SyncManager.getInstance().uploadBook("xiting-" + uid, book.getPath()));
        // Without the local file, the device lacks the book, which is the case the download page
        // lists.
        assertTrue(book.delete());

        ActivityController<SyncDownloadActivity> open = Robolectric.buildActivity(SyncDownloadActivity.class).setup();
        Activity page = open.get();
        RecyclerView list = page.findViewById(android.R.id.list);
        idleUntil(() -> withText(list, "溪亭.txt") != null); // the guest's cloud may hold earlier tests' books too
        // Clicking the row ticks it for the download button.
        rowOf(list, withText(list, "溪亭.txt")).performClick();
        page.findViewById(R.id.btn_download).performClick();
        idleUntil(() -> shelved(uid) != null);

        File downloaded = new File(shelved(uid).path);
        assertEquals("溪亭.txt", downloaded.getName());
        // The downloaded file must match the uploaded bytes exactly.
        assertArrayEquals(text, Files.readAllBytes(downloaded.toPath()));
        open.pause().stop().destroy();
    }

    /**
     * Matches the shelf record by book name without extension; returns null until the download has
     * shelved it.
     */
    private static BookShelfRecord shelved(long uid) {
        for (BookShelfRecord record : BookShelfManager.getInstance().getRecords(uid)) {
            if ("溪亭".equals(record.bookName)) {
                return record;
            }
        }
        return null;
    }
}
