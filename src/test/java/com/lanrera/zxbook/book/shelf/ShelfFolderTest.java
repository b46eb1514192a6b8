/*
 * Adds two books to the current user's shelf and opens the shelf tab of a newly built main screen.
 * It then polls until both books show as loose items and checks that book 8, added later, sits
 * above book 6. Next it drops book 6 onto book 8 through onItemMove and polls until one folder
 * holds both books. The test checks the folder's size and name prefix, and checks that both stored
 * shelf records now carry that folder name. The position, folder and adapter helpers read the
 * fragment's list adapter and give -1 or null until the view exists, so BookTests.until can call
 * them before the shelf has loaded.
 */
package com.lanrera.zxbook.book.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.book.BookTests;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shelf lists the latest added book first; dropping one book on another puts both in a new folder. */
@RunWith(RobolectricTestRunner.class)
public class ShelfFolderTest {
    @Test
    public void newestFirstAndDropMakesAFolder() throws Exception {
        BookTests.init();
        long uid = UserManager.getInstance().getUserId();
        add(new BookShelfRecord(6L, "你好，时光", "", "", 1, 5), uid);
        // Puts at least 20 ms between the two adds, so book 8 is clearly the later one that the
        // newest-first order must list on top.
        Thread.sleep(20);
        add(new BookShelfRecord(8L, "都市修仙录", "", "", 1, 5), uid);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.item1).performClick(); // the shelf tab: a first start opens the featured page
        BookShelfFragment shelf = (BookShelfFragment) main.getSupportFragmentManager().findFragmentByTag("书架");
        // The shelf fills its list after the tab is shown, so this polls until both books appear
        // as loose items before their positions are compared.
        BookTests.until(() -> position(shelf, 8) >= 0 && position(shelf, 6) >= 0);
        assertTrue(position(shelf, 8) < position(shelf, 6));

        // Positions are read again here because the list may have changed since the assertion
        // above; moving 6's position onto 8's is the drop that creates the folder.
        shelf.onItemMove(position(shelf, 6), position(shelf, 8));
        BookTests.until(() -> folder(shelf) != null);
        FolderListItem folder = folder(shelf);
        assertEquals(2, folder.mItemList.size());
        assertTrue(folder.getFolderName().startsWith("分类文件夹"));
        // The folder must also be stored: every saved record for books 6 and 8 has to hold the
        // same folder name the adapter shows.
        for (BookShelfRecord r : BookShelfManager.getInstance().getRecords(uid)) {
            if (r.bookId == 6 || r.bookId == 8) {
                assertEquals(folder.getFolderName(), r.folderName);
            }
        }
    }

    /**
     * Runs addRecordsNow on its own thread, and join blocks until it finishes, so the record
     * exists before the next add or the screen is built.
     */
    private static void add(BookShelfRecord record, long uid) throws InterruptedException {
        Thread add = new Thread(() -> BookShelfManager.getInstance().addRecordsNow(Collections.singletonList(record), uid));
        add.start();
        add.join();
    }

    /** The adapter position of a book outside any folder, or -1. */
    private static int position(Fragment shelf, long bookId) {
        ArchAdapter adapter = adapter(shelf);
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof ListItem && ((ListItem) adapter.getItem(i)).bookId == bookId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first folder that contains both book 6 and book 8, or null; a folder holding
     * only one of them does not count.
     */
    private static FolderListItem folder(Fragment shelf) {
        ArchAdapter adapter = adapter(shelf);
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof FolderListItem) {
                FolderListItem folder = (FolderListItem) adapter.getItem(i);
                boolean six = false;
                boolean eight = false;
                for (ListItem item : folder.mItemList) {
                    six |= item.bookId == 6;
                    eight |= item.bookId == 8;
                }
                if (six && eight) {
                    return folder;
                }
            }
        }
        return null;
    }

    /**
     * Gives null while the fragment has no view or its list's adapter is not an ArchAdapter;
     * position and folder treat that as an empty list.
     */
    private static ArchAdapter adapter(Fragment shelf) {
        if (shelf.getView() == null) {
            return null;
        }
        return ((BookShelfFragment) shelf).mListview.getAdapter() instanceof ArchAdapter
                ? (ArchAdapter) ((BookShelfFragment) shelf).mListview.getAdapter() : null;
    }
}
