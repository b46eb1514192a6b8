/*
 * Calls SyncPresenter.collectUploadItems directly after arranging each case. There are three shelf
 * records: two with files, and one pointing at a file that was never written. One book is uploaded
 * through the presenter, and one is uploaded straight through SyncApiWrapper with no shelf record.
 * The items are keyed by fileName, and each one's path and syncBook are checked.
 */
package com.lanrera.zxbook.user.shelf.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanrera.zxbook.user.UserTestSupport;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sync list merges the shelf, the books synced from here and the cloud shelf: a synced shelf
 * book is one row with its cloud copy, an unsynced one is offered for upload, a book only in the
 * cloud is offered for download; a shelf record whose file is gone is not offered.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncMergeTest extends UserTestSupport.GuestTest {
    /**
     * Writes UTF-8 text into the application's external files directory and returns the file.
     */
    private static File book(String name, String text) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    @Test
    public void shelfLocalAndCloudRecordsMerge() throws Exception {
        long uid = UserManager.getInstance().getUserId();
        // Clears whatever earlier tests left on the guest's cloud, so only this test's books are
        // merged.
        for (com.lanrera.zxbook.user.shelf.sync.bean.SyncBook stale : SyncApiWrapper.fetchSyncBooks()) {
            SyncApiWrapper.deleteBook(stale.bookKey);
        }
        SyncPresenter presenter = new SyncPresenter(RuntimeEnvironment.getApplication());
        File synced = book("synced.txt", "第一章 已同步");
        File local = book("local.txt", "第一章 仅本地");
        File elsewhere = book("elsewhere.txt", "第一章 另一台手机");
        // gone.txt gets a shelf record but no file, the case that must not be offered.
        for (File f : new File[]{synced, local, new File(synced.getParent(), "gone.txt")}) {
            BookShelfManager.getInstance().insertRecord(new BookShelfRecord(0, f.getName(), f.getPath(), "", 0, 0), uid);
        }
        // Uploaded through the presenter, so it counts as synced from this device.
        assertTrue(presenter.uploadBook("key-synced", synced.getPath()));
        // Uploaded with no shelf record, so this book exists only in the cloud.
        assertTrue(SyncApiWrapper.uploadBook("key-elsewhere", elsewhere).isSuccess());

        Map<String, SyncItem> byName = new HashMap<>();
        List<SyncItem> items = presenter.collectUploadItems();
        for (SyncItem item : items) {
            byName.put(item.fileName, item);
        }
        assertFalse(byName.containsKey("gone.txt"));
        // Equal sizes mean no fileName appears twice, so the synced book is one row, not a shelf
        // row plus a cloud row.
        assertEquals(items.size(), byName.size());
        assertEquals("key-synced", byName.get("synced.txt").syncBook.bookKey);
        assertEquals(synced.getPath(), byName.get("synced.txt").path);
        // A local-only book has a path but no cloud copy.
        assertNull(byName.get("local.txt").syncBook);
        assertNotNull(byName.get("local.txt").path);
        // A cloud-only book has a cloud copy but no path.
        assertNull(byName.get("elsewhere.txt").path);
        assertEquals("key-elsewhere", byName.get("elsewhere.txt").syncBook.bookKey);
    }
}
