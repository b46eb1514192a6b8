/*
 * Drives the book store pages in MainActivity, TitleActivity and their fragments against the test
 * backend. Each test builds an activity from an intent and polls with BookTests.until until a
 * helper finds the loaded data. It then acts on views or checks the next started activity. The
 * helpers return null or an empty string while a page is not ready, which is what lets until poll
 * them. categories, books and cells read adapter items, not rendered text.
 */
package com.lanrera.zxbook.book.bookstore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lanrera.zxbook.MainActivity;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchLoadMoreAdapter;
import com.lanrera.zxbook.book.BookTests;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.book.bookstore.category.BookCategoryItem;
import com.lanrera.zxbook.book.bookstore.category.BookCategoryListItem;
import com.lanrera.zxbook.book.bookstore.filter.ConditionQueryItem;
import com.lanrera.zxbook.book.bookstore.filter.ExpandFilterFragment;
import com.lanrera.zxbook.book.free.FreeFragment;
import com.lanrera.zxbook.book.list.BookListFragment;
import com.lanrera.zxbook.book.list.title.Title;
import com.lanrera.zxbook.common.BuildFlags;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The store's category page opens a category's filter page; the filter page narrows its books; the free page lists free books. */
@RunWith(RobolectricTestRunner.class)
public class BookStoreTest {
    @Test
    public void categoryPageShowsChannelCategoriesAndOpensOne() {
        Application app = BookTests.init();
        // The channel extra decides which categories are checked below: the female channel is
        // expected to hold exactly one.
        Intent intent = new Intent(app, MainActivity.class).putExtra("tab", BookStoreFragment.class.getName())
                .putExtra("page_id", 10L).putExtra("channel", "female");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        BookTests.until(() -> categories(main) != null);
        BookCategoryListItem list = categories(main);
        assertEquals(1, list.mOneBookCategoryItems.size());
        BookCategoryItem category = list.mOneBookCategoryItems.get(0);
        assertEquals("言情", category.name);

        // The grid is matched by an adapter holding exactly one item that is the same object as
        // the store's category, so no other RecyclerView in the window fits.
        RecyclerView grid = find(main.getWindow().getDecorView(), RecyclerView.class, v -> v.getAdapter() != null && v.getAdapter().getItemCount() == 1
                && ((ArchAdapter) v.getAdapter()).getItem(0) == category);
        // Without a measure and layout the RecyclerView has no child views, and
        // findViewHolderForAdapterPosition would return null.
        layout(grid);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Both branches expect category 3: once as the int extra id, once as the categoryId query
        // parameter of the link.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next.getComponent().getClassName().equals(TitleActivity.class.getName())) {
            assertEquals("contidition_query", next.getStringExtra("type"));
            assertEquals(3, next.getIntExtra("id", 0));
        } else {
            // the reader not started yet: through its launch, carrying the link
            assertEquals("3", ((android.net.Uri) next.getParcelableExtra("URI")).getQueryParameter("categoryId"));
        }
    }

    @Test
    public void channelLinkReachesTheStoreShownAfterARecreate() {
        Application app = BookTests.init();
        Intent intent = new Intent(app, MainActivity.class).putExtra("tab", BookStoreFragment.class.getName())
                .putExtra("page_id", 10L).putExtra("channel", "male");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        BookTests.until(() -> categories(controller.get()) != null);
        controller.recreate();
        // After recreate the controller holds a new MainActivity, so main is read only here; the
        // wait below lets the recreated store load again.
        MainActivity main = controller.get();
        BookTests.until(() -> categories(main) != null);
        // The new intent keeps the tab and page extras and changes only the channel. The store
        // shown after the recreate must then switch to the female categories.
        controller.newIntent(new Intent(intent).putExtra("channel", "female"));
        BookTests.until(() -> categories(main) != null && categories(main).mOneBookCategoryItems.size() == 1
                && "言情".equals(categories(main).mOneBookCategoryItems.get(0).name));
    }

    @Test
    public void filterPageNarrowsTheCategorysBooks() {
        BookTests.init();
        // A bare FragmentActivity serves as the starter. The intent that openFromUri starts is
        // taken from its shadow and used to build the real TitleActivity.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ExpandFilterFragment.openFromUri(host, "玄幻", "lanrera://com.alvonix.weather/condition_query?categoryId=1&title=玄幻");
        Intent intent = shadowOf(host).getNextStartedActivity();
        TitleActivity page = Robolectric.buildActivity(TitleActivity.class, intent).setup().visible().get();
        ExpandFilterFragment filter = (ExpandFilterFragment) fragment(page.getSupportFragmentManager(), ExpandFilterFragment.class);
        // All books of category 1 come first: ids 1, 2, 3 and 7, each followed by a space as
        // books() writes them.
        BookTests.until(() -> books(page).equals("1 2 3 7 "));

        // status: finished, then OK
        ViewGroup status = page.findViewById(R.id.expandTagViewThird);
        status.getChildAt(2).performClick();
        // the OK button's handler (ButterKnife's click debounce is one flag for the whole JVM, left set by other tests)
        filter.onViewClicked(page.findViewById(R.id.tv_ok));
        // The finished status plus OK leaves books 2, 3 and 7; book 1 drops out.
        BookTests.until(() -> books(page).equals("2 3 7 "));
        // the sub-category tag (index 0 is all of the category) reloads at once
        ViewGroup sub = page.findViewById(R.id.expandTagViewFirst);
        sub.getChildAt(2).performClick();
        BookTests.until(() -> books(page).equals("2 7 "));
    }

    @Test
    public void freePageListsFreeBooks() {
        BookTests.init();
        // BuildFlags.isWeather is a static flag shared by every test in the JVM. It is cleared for
        // this test and restored in finally, even when the wait fails.
        boolean weather = BuildFlags.isWeather;
        BuildFlags.isWeather = false;
        try {
            Intent intent = new Intent(BookTests.init(), MainActivity.class).putExtra("tab", FreeFragment.class.getName());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
            // The free tab's fragment is found by the tag 免费. The wait then covers its view, its
            // list, and a Title cell named 永久免费 followed directly by a OneRowHorizontalScroll
            // cell.
            Fragment free = main.getSupportFragmentManager().findFragmentByTag("免费");
                BookTests.until(() -> free.getView() != null && free.getView().findViewById(R.id.recyclerView) != null
                    && cells(free).contains("Title:永久免费 OneRowHorizontalScroll"));
        } finally {
            BuildFlags.isWeather = weather;
        }
    }

    /**
     * Renders the free page's list as one line: a Title cell as Title: plus its name, any other
     * cell as its class's simple name, each followed by a space. With no visible BookListFragment
     * or no adapter yet, it returns an empty string.
     */
    private static String cells(Fragment free) {
        BookListFragment list = (BookListFragment) fragment(free.getChildFragmentManager(), BookListFragment.class);
        StringBuilder out = new StringBuilder();
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            Object cell = list.getAdapter().getItem(i);
            out.append(cell instanceof Title ? "Title:" + ((Title) cell).name : cell.getClass().getSimpleName()).append(' ');
        }
        return out.toString();
    }

    /**
     * Returns the first BookCategoryListItem on the store's current channel page. It returns null
     * while the store fragment, its view, the pager's adapter or that page is not there yet.
     */
    private static BookCategoryListItem categories(MainActivity main) {
        Fragment store = main.getSupportFragmentManager().findFragmentByTag("书库");
        if (store == null || store.getView() == null) {
            return null;
        }
        ViewPager pager = store.getView().findViewById(R.id.view_pager);
        // the channel's page the store shows
        Fragment child = pager.getAdapter() == null ? null : ((FragmentStatePagerItemAdapter) pager.getAdapter()).getPage(pager.getCurrentItem());
        if (!(child instanceof BookStoreChildFragment)) {
            return null;
        }
        BookStoreChildFragment page = (BookStoreChildFragment) child;
        for (int i = 0; page.getAdapter() != null && i < page.getAdapter().getItemCount(); i++) {
            if (page.getAdapter().getItem(i) instanceof BookCategoryListItem) {
                return (BookCategoryListItem) page.getAdapter().getItem(i);
            }
        }
        return null;
    }

    /**
     * Lists the ConditionQueryItem book ids in adapter order. It reads the items of the
     * ArchAdapter held inside the ArchLoadMoreAdapter and skips items of any other type.
     */
    private static String books(TitleActivity page) {
        RecyclerView list = page.findViewById(R.id.recyclerView);
        StringBuilder out = new StringBuilder();
        ArchAdapter adapter = ((ArchLoadMoreAdapter) list.getAdapter()).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof ConditionQueryItem) {
                out.append(((ConditionQueryItem) adapter.getItem(i)).bookId).append(' ');
            }
        }
        return out.toString();
    }

    /**
     * Returns the first fragment of the type that has a view and is visible. Fragments without a
     * view yet, or hidden ones, are passed over, and null means none so far.
     */
    private static Fragment fragment(FragmentManager manager, Class<?> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.getView() != null && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
    }

    /**
     * Depth-first search from view, parent before children and children in index order. It returns
     * the first view of the type that passes test, or null.
     */
    private static <T extends View> T find(View view, Class<T> type, java.util.function.Predicate<T> test) {
        if (type.isInstance(view) && test.test(type.cast(view))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
