/*
 * Checks the recommend book window that MainActivity shows on a fresh install, served by the test
 * backend. The backend starts once per class. Before each test, permissions are granted and
 * InitHelper runs; after each test, the lead set by bookWindow is cleared. bookWindow builds the
 * main screen and idles until the fragment tagged recommend_dialog has its view. The tests then
 * read its RecyclerView, click its add button and poll the shelf off the main thread, or rebind a
 * row to check the chosen mark.
 */
package com.lanrera.zxbook.view.recommenddialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.widget.RecyclerView;

import com.lanrera.zxbook.InitHelper;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.user.UserTestSupport;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** A recommend pop-up on the main screen: a book window offers at most three books and puts the chosen ones on the shelf. */
@RunWith(RobolectricTestRunner.class)
public class RecommendDialogTest {

    @BeforeClass
    public static void startBackend() {
        com.lanrera.testing.TestBackend.start();
    }

    /** The state the launch screen leaves: permissions granted, the reader started with its queued steps (ads, stats) run. */
    @Before
    public void readerStarted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        InitHelper.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void dataOrder() {
        // JUnit runs this after every test, passed or failed, undoing bookWindow's
        // lead("recommend_book") so that it does not carry into the next test.
        backend.RecommendDialogApi.lead(null);
    }

    @Test
    public void bookWindowShowsThreeBooksAndShelvesThem() throws Exception {
        RecommendFloatDialog dialog = bookWindow();
        MainActivity main = (MainActivity) dialog.getActivity();
        // the served window names four books (10 to 13)
        RecyclerView list = dialog.getView().findViewById(R.id.rv_recommend);
        // The window holds at most three of the four served books, so the fourth, 13, gets no row.
        assertEquals(3, list.getAdapter().getItemCount());

        dialog.getView().findViewById(R.id.button_add).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("recommend_dialog"));
        List<Long> shelved = new ArrayList<>();
        // The shelf is polled up to 50 times, 100 ms apart (about 5 s), until three of the
        // window's books are on it.
        for (int i = 0; i < 50 && shelved.size() < 3; i++) {
            Thread.sleep(100);
            shelved = offMain(() -> {
                List<Long> ids = new ArrayList<>();
                for (BookShelfRecord record : BookShelfManager.getInstance().getRecords(UserManager.getInstance().getUserId())) {
                    // Ids from 10 up are the window's books; any other records on the user's shelf
                    // are ignored.
                    if (record.bookId >= 10) {
                        ids.add(record.bookId);
                    }
                }
                return ids;
            });
        }
        assertEquals(3, shelved.size());
        assertTrue(!shelved.contains(13L));
    }

    @Test
    public void aRowReusedForALetGoBookShowsItUnchosen() throws Exception {
        RecommendFloatDialog dialog = bookWindow();
        RecyclerView list = dialog.getView().findViewById(R.id.rv_recommend);
        UserTestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        // the first book is let go; the row of the second, still chosen, is then reused for the first
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        assertTrue(row.itemView.findViewById(R.id.tv_selected).isSelected());
        // Binding row 1's holder to position 0 does what recycling does; the mark must follow the
        // now-unchosen book instead of staying from the last bind.
        list.getAdapter().bindViewHolder(row, 0);
        assertFalse(row.itemView.findViewById(R.id.tv_selected).isSelected());
    }

    /** The book window a fresh install's main screen shows, once its view is made. */
    private static RecommendFloatDialog bookWindow() throws Exception {
        RecommendWindowsTest.freshInstall();
        backend.RecommendDialogApi.lead("recommend_book");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both the fragment and its view are awaited, because the fragment can be found before its
        // view exists.
        UserTestSupport.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("recommend_dialog") != null
                && main.getSupportFragmentManager().findFragmentByTag("recommend_dialog").getView() != null);
        RecommendFloatDialog dialog = (RecommendFloatDialog) main.getSupportFragmentManager().findFragmentByTag("recommend_dialog");
        return dialog;
    }

    private static <T> T offMain(Callable<T> body) throws Exception {
        FutureTask<T> task = new FutureTask<>(body);
        new Thread(task).start();
        // The body runs on a new thread while this one blocks in get; an exception thrown by the
        // body comes back wrapped in an ExecutionException.
        return task.get();
    }
}
