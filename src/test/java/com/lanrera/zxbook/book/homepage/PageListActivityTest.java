/*
 * Opens list pages from their links and checks the kinds of cells the adapter holds, joined into
 * one space-separated string. Clicking the first book row of page 1 must start something that
 * opens book 1. open() waits for data and then lays the RecyclerView out at a fixed size, so view
 * holders exist for clicking. cells(), list() and clickable() are package-visible helpers that
 * other tests in this package can call.
 */
package com.lanrera.zxbook.book.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.book.BookTests;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.book.list.BookListFragment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A list page from its link: the page's modules as cells, and a cell opens the book it points to. */
@RunWith(RobolectricTestRunner.class)
public class PageListActivityTest {
    @Test
    public void pageShowsCellsAndOpensTheirBook() {
        Application app = BookTests.init();
        RecyclerView list = open(app, 1);
        // Passed as the assertion message so a failure shows the whole sequence of cells.
        String cells = cells(list);
        // banner, the editor's column of books with its title, the rank card, the row of limited-free books
        assertTrue(cells, cells.startsWith("Banner Space Title OneBookDownload"));
        assertTrue(cells, cells.contains("Title CardList"));
        assertTrue(cells, cells.contains("Title FourBookOneRow"));

        // Finds the position of the first OneBookDownload by name, takes its bound view holder and
        // clicks the first view inside it that has a click listener.
        clickable(list.findViewHolderForAdapterPosition(Arrays.asList(cells.split(" ")).indexOf("OneBookDownload")).itemView).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        Uri target = next.getParcelableExtra("URI");
        // Two outcomes are accepted. One is an intent carrying a "URI" extra for path /bookdetail
        // with query bookId=1. The other is a direct start of BookDetailActivity with a long
        // bookId extra of 1.
        if (target != null) {
            // the reader not started yet: through its launch, carrying the link
            assertEquals("/bookdetail", target.getPath());
            assertEquals("1", target.getQueryParameter("bookId"));
        } else {
            assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(1L, next.getLongExtra("bookId", 0));
        }
    }

    /** The girls' page: a featured book over a row of four, and three rows of books side by side, each cell bound. */
    @Test
    public void girlsPageShowsItsModules() {
        String cells = cells(open(BookTests.init(), 2));
        assertTrue(cells, cells.contains("Title OneBookTryRead FourBookOneRow"));
        assertTrue(cells, cells.contains("Title ThreeRowHorizontalScroll"));
    }

    /** Opens the list page of that id from its link, and lays its list out: each cell is bound. */
    static RecyclerView open(Application app, int pageId) {
        Intent intent = new Intent(app, PageListActivity.class).putExtra("linkUrl", "lanrera://com.alvonix.weather/list_page?pageId=" + pageId);
        PageListActivity activity = Robolectric.buildActivity(PageListActivity.class, intent).setup().visible().get();
        // Waits for a BookListFragment with a view whose adapter holds at least one cell.
        BookTests.until(() -> list(activity) != null && list(activity).getAdapter().getItemCount() > 0);
        RecyclerView list = list(activity);
        // A fixed layout of 480 by 4000 pixels makes the list bind view holders for its visible
        // cells, which findViewHolderForAdapterPosition needs; a cell placed below 4000 pixels
        // would have none.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The list's cells by their kinds' names, each followed by a space. */
    static String cells(RecyclerView list) {
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Every name is followed by a space, so the startsWith and contains checks compare
            // runs of whole names separated by spaces.
            cells.append(((ArchAdapter) list.getAdapter()).getItem(i).getClass().getSimpleName()).append(' ');
        }
        return cells.toString();
    }

    /**
     * Returns the RecyclerView of the first BookListFragment that has a view, or null before one
     * exists.
     */
    static RecyclerView list(PageListActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookListFragment && f.getView() != null) {
                return ((BookListFragment) f).getRecyclerView();
            }
        }
        return null;
    }

    /**
     * Depth-first search in which the view itself comes first, then its children in order. It
     * returns the first view with a click listener, or null when none has one.
     */
    static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
