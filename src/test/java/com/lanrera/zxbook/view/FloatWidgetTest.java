/*
 * Builds MainActivity under Robolectric against the test backend, which is started once per class,
 * and checks its FloatWidget in three kinds the server chooses. In the "jump" kind an entry opens
 * the book-store tab and stays shut after close; in the dialog kind a book window shelves the
 * picked books; in the books kind a tap opens the reader. Ad rules are cleared before each test so
 * the slot has no ad. They are restored afterwards, with the kind set back to "jump", because both
 * settings are process-wide. Waiting is done by polling with sleeps and idling the main looper,
 * since the widget's data arrives off the main thread.
 */
package com.lanrera.zxbook.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanrera.android.ad.base.config.AdRuleConfigManager;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.bookstore.BookStoreFragment;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.user.UserTestSupport;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.view.recommenddialog.RecommendFloatDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The main screen's float window: the server's entry shows, opens the page it names, and once closed stays away for the day;
 * its dialog kind opens the server's window, its book kind opens the book tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatWidgetTest {

    /**
     * All three tests load the widget's data from this backend.
     */
    @BeforeClass
    public static void startBackend() {
        com.lanrera.testing.TestBackend.start();
    }

    /** Without an ad for its slot the float window shows the server's entry. */
    @Before
    public void noAdForTheSlot() {
        AdRuleConfigManager.getInstance().clearConfig();
    }

    /** The ad rules are kept for the process: they are fetched again for the tests that follow (online, as the app's network permission lets them be). */
    @After
    public void rulesBack() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // The fetch runs on a new single-thread executor, and get() blocks until it ends, so the
        // rules are back before the next test starts; a failure in the fetch fails this teardown.
        Executors.newSingleThreadExecutor().submit(() -> AdRuleConfigManager.getInstance().forceUpdateConfig()).get();
        // The kind goes back to "jump", which the first test relies on without setting it, because
        // the other two tests change it.
        backend.RecommendDialogApi.floatWidgetKind("jump");
    }

    @Test
    public void entryShowsOpensItsPageAndClosesForTheDay() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FloatWidget widget = main.findViewById(R.id.floatWidget);
        // Polls up to 50 times, 100 ms apart (about 5 seconds), idling the main looper each round
        // so posted UI updates apply; the assert after the loop fails if the widget never shows.
        for (int i = 0; i < 50 && widget.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, widget.getVisibility());

        // The entry opens its page as a started activity whose "tab" extra names
        // BookStoreFragment.
        widget.findViewById(R.id.entryImg).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(BookStoreFragment.class.getName(), next.getStringExtra("tab"));

        widget.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, widget.getVisibility());
        // After the close, a fresh load is forced and given half a second plus an idle; the widget
        // must still be GONE, so the close outlasts a reload and not just the click.
        widget.loadWidgetInfo();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, widget.getVisibility());
    }

    @Test
    public void dialogKindOpensItsBookWindowWhoseBooksGoOnTheShelf() throws Exception {
        // The kind is set before the activity is built, so the first load already sees the dialog
        // kind.
        backend.RecommendDialogApi.floatWidgetKind("dialog");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FloatWidget widget = main.findViewById(R.id.floatWidget);
        UserTestSupport.idleUntil(() -> widget.getVisibility() == View.VISIBLE);

        widget.findViewById(R.id.entryImg).performClick();
        // bookWindow returns a dialog only once its list holds items, so this also waits for the
        // list's data, not just the fragment.
        UserTestSupport.idleUntil(() -> bookWindow(main) != null);
        RecommendFloatDialog dialog = bookWindow(main);
        RecyclerView list = dialog.getView().findViewById(R.id.rv_recommend);
        assertEquals(3, list.getAdapter().getItemCount());

        dialog.getView().findViewById(R.id.button_add).performClick();
        // the shelf is written off the main thread: wait without running the main looper's clock on (whose float
        // widget ticks would turn to the ad rules fetched meanwhile)
        List<Long> shelved = new ArrayList<>();
        // Polls for up to 60 seconds in 50 ms steps and stops as soon as books 2, 4 and 6 are all
        // on the user's shelf.
        for (long end = System.currentTimeMillis() + 60_000; !shelved.containsAll(Arrays.asList(2L, 4L, 6L)) && System.currentTimeMillis() < end; Thread.sleep(50)) {
            // offMain blocks this thread until the records come back, so no main-looper task runs
            // during the read.
            shelved = offMain(() -> {
                List<Long> ids = new ArrayList<>();
                for (BookShelfRecord record : BookShelfManager.getInstance().getRecords(UserManager.getInstance().getUserId())) {
                    ids.add(record.bookId);
                }
                return ids;
            });
        }
        // the window's first three books, shown picked
        assertTrue(shelved.containsAll(Arrays.asList(2L, 4L, 6L)));
        // Book 7 must be absent: only the picked books are shelved.
        assertFalse(shelved.contains(7L));
        // withText finds the row showing that title, and the cast checks that it is a TextView
        // with exactly that text.
        assertEquals("星河剑主", ((TextView) UserTestSupport.withText(list, "星河剑主")).getText().toString());
    }

    @Test
    public void booksKindShowsTheServersBooksAndOpensTheOneTapped() throws Exception {
        // The kind is set before the screen is built, so the first load shows the books.
        backend.RecommendDialogApi.floatWidgetKind("books");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FloatWidget widget = main.findViewById(R.id.floatWidget);
        UserTestSupport.idleUntil(() -> widget.getVisibility() == View.VISIBLE);
        // the first cover slides out for the second, whose name the widget shows
        assertEquals("星河剑主", ((TextView) widget.findViewById(R.id.tv_title)).getText().toString());

        // Tapping iv_book_next starts ReaderActivity with bookId 2, the book whose title is
        // asserted above.
        widget.findViewById(R.id.iv_book_next).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), next.getComponent().getClassName());
        // getLongExtra falls back to 0 when the extra is missing, so a missing bookId fails as 0
        // against 2.
        assertEquals(2L, next.getLongExtra("bookId", 0));
    }

    /**
     * Runs body on a new thread and blocks until it ends, returning its value; any failure,
     * including an interrupted wait, is rethrown as AssertionError so the test fails with that
     * cause.
     */
    private static <T> T offMain(Callable<T> body) {
        FutureTask<T> task = new FutureTask<>(body);
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The recommend dialog that lists books (the screen may show a window of its own beside it). */
    private static RecommendFloatDialog bookWindow(MainActivity main) {
        // Scans every fragment instead of using a tag. Only a RecommendFloatDialog with a view, an
        // rv_recommend list, an adapter and at least one item counts, so null means no book window
        // is ready yet.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            RecyclerView list = f instanceof RecommendFloatDialog && f.getView() != null ? f.getView().findViewById(R.id.rv_recommend) : null;
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                return (RecommendFloatDialog) f;
            }
        }
        return null;
    }
}
