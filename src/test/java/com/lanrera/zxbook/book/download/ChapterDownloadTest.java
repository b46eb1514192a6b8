/*
 * Downloads three of a free book's five chapters through BookManager, then checks both the
 * listener callbacks and what is stored afterwards. The user id and the downloaded-chapter query
 * each run on a separate thread that is joined at once, keeping those calls off the test's main
 * thread. The listener records a success count for each progress callback and the success set at
 * completion. BookTests.until blocks until the completion callback has fired, and only then do the
 * assertions run.
 */
package com.lanrera.zxbook.book.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.BookTests;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Chapter download of a free book: the chosen chapters download with progress and are then held as downloaded. */
@RunWith(RobolectricTestRunner.class)
public class ChapterDownloadTest {
    @Test
    public void chosenChaptersDownloadWithProgress() throws Exception {
        Application app = BookTests.init();
        // One-element array so the lambda on the login thread can hand the id back; the join makes
        // that write visible to this thread.
        long[] user = new long[1];
        Thread login = new Thread(() -> user[0] = UserManager.getInstance().getUserId());
        login.start();
        login.join();
        List<Integer> progress = new ArrayList<>();
        List<Set<Long>> done = new ArrayList<>();
        // Registered before the download starts so no callback is missed; onDownloadStart is not
        // needed and stays empty.
        DownloadTaskManager.getInstance().addOnBookDownloadListener(new DownloadTaskManager.OnBookDownloadListener() {
            @Override
            public void onDownloadStart(long bookId, String bookName, Set<Long> chapterIds) {
            }

            @Override
            public void onDownloadProgress(long bookId, String bookName, Set<Long> chapterIds, Set<Long> successIds, Set<Long> errorIds) {
                progress.add(successIds.size());
            }

            @Override
            public void onDownloadComplete(long bookId, String bookName, Set<Long> chapterIds, Set<Long> successIds, Set<Long> errorIds) {
                done.add(successIds);
            }
        });
        long uid = user[0];
        // Five chapter ids. Only 3001 to 3003 are downloaded; the other two check that the later
        // filter drops chapters that were never fetched.
        List<Long> all = Arrays.asList(3001L, 3002L, 3003L, 3004L, 3005L);
        // what the download button does for chapters that need no purchase (the purchase check reads the
        // coin balance through Room on the main thread, which the build's database refuses)
        BookManager.getInstance().addBookToShelfAndDownload(uid,
                new BookShelfRecord(3L, "山海异闻录", "", "", 1, 5), all.subList(0, 3));
        // Completion arrives asynchronously, so the test polls until the listener has stored the
        // first success set.
        BookTests.until(() -> !done.isEmpty());
        // All three chosen chapters are in the success set of the first completion.
        assertEquals(3, done.get(0).size());
        assertTrue(!progress.isEmpty());
        List<List<Long>> downloaded = new ArrayList<>();
        // Asks about all five ids. Equality with the first three, in order, means the filter
        // leaves out 3004 and 3005 and keeps the input order.
        Thread check = new Thread(() -> downloaded.add(BookManager.getInstance().filterDownloadedChapterIds(uid, 3L, all, true)));
        check.start();
        check.join();
        assertEquals(all.subList(0, 3), downloaded.get(0));
    }
}
