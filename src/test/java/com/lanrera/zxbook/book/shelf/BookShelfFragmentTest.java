/*
 * Puts one book on the current user's shelf before the app starts, then opens the shelf tab of
 * MainActivity. It waits until the fragment tagged "书架" lists that book's name. The record is
 * stored on a background thread that is joined, so it is on the shelf before the activity loads
 * it.
 */
package com.lanrera.zxbook.book.shelf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.book.BookTests;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shelf tab lists the books on the shelf. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfFragmentTest {
    @Test
    public void shelfListsItsBooks() throws Exception {
        BookTests.init();
        Thread add = new Thread(() -> {
            List<BookShelfRecord> records = new ArrayList<>();
            records.add(new BookShelfRecord(4L, "城南旧事集", "", "", 1, 5));
            // addRecordsNow stores the record for the current user id and is called on this
            // thread, not the main thread.
            BookShelfManager.getInstance().addRecordsNow(records, UserManager.getInstance().getUserId());
        });
        add.start();
        add.join();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.item1).performClick(); // the shelf tab: a first start opens the featured page
        // The shelf fragment is found by its tag, not by a container id.
        Fragment shelf = main.getSupportFragmentManager().findFragmentByTag("书架");
        // Waits for the fragment's view and for the book's name to appear in its items.
        BookTests.until(() -> shelf.getView() != null && names(shelf).contains("城南旧事集"));
    }

    /**
     * Joins the toString of every adapter item with spaces. The check above expects a shelf item's
     * text to contain the book name. The result is empty when the list has no ArchAdapter.
     */
    private static String names(Fragment shelf) {
        RecyclerView list = ((BookShelfFragment) shelf).mListview;
        StringBuilder out = new StringBuilder();
        ArchAdapter adapter = list.getAdapter() instanceof ArchAdapter ? (ArchAdapter) list.getAdapter() : null;
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            out.append(adapter.getItem(i)).append(' ');
        }
        return out.toString();
    }
}
