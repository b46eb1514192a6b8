/*
 * Drives the reading-history page, which EmptyActivity opens for the link "/open_history", and
 * reads the fragment placed in R.id.container. The first test records two reads on a joined
 * background thread, waits until the list holds at least four items, and checks that the later
 * read is listed first. The second test recreates the activity and checks that only one history
 * fragment remains. history() returns the fragment only once its view exists, so waiting on it
 * also waits for the view.
 */
package com.lanrera.zxbook.book.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.BookTests;
import com.lanrera.zxbook.reader.model.text.PaidOnlineBook;
import com.lanrera.zxbook.reader.stats.ReadTrackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Reading history: EmptyActivity opens the history page, which lists the books read, newest first. */
@RunWith(RobolectricTestRunner.class)
public class OpenHistoryTest {
    @Test
    public void historyListsBooksRead() throws Exception {
        Application app = BookTests.init();
        // Both reads are recorded, and the thread joined, before the page opens, so its first load
        // already contains them.
        Thread read = new Thread(() -> {
            ReadTrackManager.getInstance().recordReading(new PaidOnlineBook(1L));
            // read later: in the same millisecond the two would tie, listed in the rows' order
            for (long read1 = System.currentTimeMillis(); System.currentTimeMillis() <= read1; ) {
                Thread.onSpinWait();
            }
            ReadTrackManager.getInstance().recordReading(new PaidOnlineBook(3L));
        });
        read.start();
        read.join();
        Intent intent = new Intent(app, EmptyActivity.class).putExtra("title", "最近阅读").putExtra("linkUrl", "/open_history");
        EmptyActivity activity = Robolectric.buildActivity(EmptyActivity.class, intent).setup().visible().get();
        // ReadTrackManager keeps one store for the process, so books other tests read come after these two
        BookTests.until(() -> history(activity) != null && history(activity).getAdapter().getItemCount() >= 4);
        OpenHistoryFragment history = history(activity);
        // Book 3 was read last and sits at position 1, directly above book 1 at position 2.
        assertEquals(3L, ((BookListActionItem) history.getAdapter().getItem(1)).getItem().bookId);
        assertEquals(1L, ((BookListActionItem) history.getAdapter().getItem(2)).getItem().bookId);
    }

    @Test
    public void recreatedPageHoldsOneHistory() {
        Application app = BookTests.init();
        Intent intent = new Intent(app, EmptyActivity.class).putExtra("title", "最近阅读").putExtra("linkUrl", "/open_history");
        ActivityController<EmptyActivity> page = Robolectric.buildActivity(EmptyActivity.class, intent).setup().visible();
        BookTests.until(() -> history(page.get()) != null);
        page.recreate(); // as a rotation does
        BookTests.until(() -> history(page.get()) != null);
        // Counts every OpenHistoryFragment the manager holds after recreation; exactly one is
        // expected, so the restored fragment was not added a second time.
        assertEquals(1, page.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof OpenHistoryFragment).count());
    }

    /**
     * Returns null until R.id.container holds an OpenHistoryFragment with a created view, so
     * callers can poll it without further checks.
     */
    private static OpenHistoryFragment history(EmptyActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return f instanceof OpenHistoryFragment && f.getView() != null ? (OpenHistoryFragment) f : null;
    }
}
