/*
 * Opens list pages through PageListActivity and reads the BookListFragment they host. One test
 * refreshes page 1 and waits until a different first book appears and the spinner stops. The other
 * test opens a page id the server rejects and expects the error state with no list fragment. It
 * then starts a book list of id 999 through TitleActivity and expects the empty state with its
 * message. State numbers are read through StateLayout.getState: 4 after a good refresh, 2 after
 * the error and 3 for the empty list.
 */
package com.lanrera.zxbook.book.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.book.BookTests;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.book.list.BookListFragment;
import com.lanrera.zxbook.book.list.row.OneBookDownload;
import com.lanrera.zxbook.view.StateLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A list page's pull-to-refresh asks the next page and shows it; a failed load and an empty list show the state view. */
@RunWith(RobolectricTestRunner.class)
public class ListStatesTest {
    @Test
    public void refreshShowsTheNextPage() {
        Application app = BookTests.init();
        Intent intent = new Intent(app, PageListActivity.class).putExtra("linkUrl", "lanrera://com.alvonix.weather/list_page?pageId=1");
        PageListActivity activity = Robolectric.buildActivity(PageListActivity.class, intent).setup().visible().get();
        // firstBook returns 0 while no book row is bound, so this waits for the first page's data.
        BookTests.until(() -> firstBook(activity) != 0);
        long first = firstBook(activity);
        BookListFragment list = fragment(activity);
        list.onRefresh();
        // The refresh counts as finished only when the first book has changed and the refresh
        // layout has stopped refreshing; checking the id alone could pass while the spinner still
        // runs.
        BookTests.until(() -> firstBook(activity) != 0 && firstBook(activity) != first && !list.getRefreshLayout().isRefreshing());
        assertEquals(4, list.getStateLayout().getState());
    }

    @Test
    public void failedAndEmptyLoadsShowTheStateView() {
        Application app = BookTests.init();
        // the server knows no page 404: an error answer
        Intent intent = new Intent(app, PageListActivity.class).putExtra("linkUrl", "lanrera://com.alvonix.weather/list_page?pageId=404");
        PageListActivity failed = Robolectric.buildActivity(PageListActivity.class, intent).setup().visible().get();
        StateLayout state = failed.findViewById(R.id.state_layout);
        // No list fragment with a view exists on the failed page, so only the state layout can
        // report the error.
        BookTests.until(() -> state.getState() == 2);
        assertNull(fragment(failed));

        // a book list with no books: the empty view with the list's message
        BookListFragment.startTitle(failed, 4, 999, "书单");
        Intent next = org.robolectric.Shadows.shadowOf(failed).getNextStartedActivity();
        TitleActivity title = Robolectric.buildActivity(TitleActivity.class, next).setup().visible().get();
        // Waits for both the fragment's view and state 3, because the list loads asynchronously
        // after the activity is set up.
        BookTests.until(() -> fragment(title) != null && fragment(title).getStateLayout().getState() == 3);
        TextView message = fragment(title).getStateLayout().findViewById(R.id.tv_msg);
        assertEquals(app.getString(R.string.zx_book_list_empty), message.getText().toString());
    }

    /**
     * Searches every fragment rather than one container id, so it serves both PageListActivity and
     * TitleActivity; fragments without a view are skipped.
     */
    private static BookListFragment fragment(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookListFragment && f.getView() != null) {
                return (BookListFragment) f;
            }
        }
        return null;
    }

    /**
     * Skips cells of other kinds and returns the id of the first OneBookDownload. It returns 0
     * when there is no fragment, no adapter or no such row, and the waits treat 0 as not yet
     * loaded.
     */
    private static long firstBook(PageListActivity activity) {
        BookListFragment list = fragment(activity);
        ArchAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof OneBookDownload) {
                return ((OneBookDownload) adapter.getItem(i)).id;
            }
        }
        return 0;
    }
}
