/*
 * Checks cloud shelf sync through SyncApiWrapper against the backend. The test writes a small
 * local TXT, uploads it, and uploads a reading position under the same key. It then lists the
 * synced books and expects one entry whose name, size and MD5 match the file and whose chapter and
 * paragraph match the position. Deleting by the key must leave the list empty.
 */
package com.lanrera.zxbook.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrera.android.utils.Md5Util;
import com.lanrera.network.HttpResultBean;
import com.lanrera.testing.TestBackend;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.user.shelf.sync.SyncApiWrapper;
import com.lanrera.zxbook.user.shelf.sync.bean.SyncBook;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Cloud shelf sync: a local book uploaded with its reading position is listed until it is deleted. */
@RunWith(RobolectricTestRunner.class)
public class SyncApiWrapperTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Test
    public void uploadedBookIsListedWithItsPositionUntilDeleted() throws Exception {
        UserTestSupport.init();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "santi.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file's byte length and MD5 are compared later with what the listing reports.
            out.write("第一章\n山间小屋。".getBytes(StandardCharsets.UTF_8));
        }

        HttpResultBean<?> uploaded = SyncApiWrapper.uploadBook("local-santi", file);
        ReadPosition position = new ReadPosition();
        position.chapterId = 3;
        position.paragraphIndex = 7;
        // The position is recorded under the same key as the upload, so it must appear on that
        // book's listing entry.
        SyncApiWrapper.uploadReadRecord("local-santi", position);
        List<SyncBook> books = SyncApiWrapper.fetchSyncBooks();

        assertTrue(uploaded.isSuccess());
        assertEquals(1, books.size());
        assertEquals("santi.txt", books.get(0).bookName);
        assertEquals(file.length(), books.get(0).size);
        assertEquals(Md5Util.md5(file), books.get(0).filemd5);
        assertEquals(3, books.get(0).chapterId);
        assertEquals(7, books.get(0).paragraphIndex);

        // The delete must report success and leave no synced books.
        assertTrue(SyncApiWrapper.deleteBook("local-santi"));
        assertTrue(SyncApiWrapper.fetchSyncBooks().isEmpty());
    }
}
