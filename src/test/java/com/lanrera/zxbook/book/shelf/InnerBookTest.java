/*
 * Resets the stored flag for the preset books, so the shelf behaves as on a fresh install, then
 * opens the shelf tab of MainActivity. It waits until book 3 appears with an image path inside the
 * unpacked "inner-book" files and the flag is set again. It then checks the record's name, its
 * last update chapter of 5, and that its cover file exists on disk.
 */
package com.lanrera.zxbook.book.shelf;

import static org.junit.Assert.assertEquals;

import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.BookTests;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.SharedPrefsUtil;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shelf's first load unpacks the preset books shipped with the app and puts them on the shelf. */
@RunWith(RobolectricTestRunner.class)
public class InnerBookTest {
    @Test
    public void presetBooksLandOnTheShelf() {
        BookTests.init();
        // as on a fresh install: the preset books not yet unpacked
        SharedPrefsUtil.putBoolean2("inner_book_6001001", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.item1).performClick(); // the shelf tab: a first start opens the featured page
        // Waits for both the record and the restored flag, so the checks run only after unpacking
        // has finished.
        BookTests.until(() -> preset() != null && SharedPrefsUtil.getBoolean("inner_book_6001001", false));
        BookShelfRecord book = preset();
        assertEquals("山海异闻录", book.bookName);
        assertEquals(5, book.lastUpdateChapter);
        // its cover is the one unpacked with it
        assertEquals(true, new File(book.image).isFile());
    }

    /**
     * Returns null while the shelf has no such record; a null record list is treated as empty.
     */
    private static BookShelfRecord preset() {
        List<BookShelfRecord> records = BookShelfManager.getInstance().getRecords(UserManager.getInstance().getUserId());
        for (BookShelfRecord r : records == null ? java.util.Collections.<BookShelfRecord>emptyList() : records) {
            // Book 3 may also be shelved by other tests. Requiring an image path that contains
            // "inner-book" picks only the preset record.
            if (r.bookId == 3 && r.image != null && r.image.contains("inner-book")) {
                return r;
            }
        }
        return null;
    }
}
