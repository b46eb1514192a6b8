/*
 * Runs the whole local import in one test. It writes a three-chapter TXT in GBK onto a fake
 * mounted volume, and LocalImportActivity scans and lists it. The file is then selected and
 * imported, found on MainActivity's shelf, and opened through ReaderActivityTest's helpers. Rows
 * are read through shown(), which flattens a row into its visible words and box states. idle()
 * advances the main looper in both fake and real time so background work can post back.
 */
package com.lanrera.zxbook.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanrera.zxbook.InitHelper;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.book.shelf.BookShelfFragment;
import com.lanrera.zxbook.reader.BaseReader;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderActivityTest;
import com.lanrera.zxbook.user.UserTestSupport;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.StorageVolumeBuilder;

/** Local import: the scan of a mounted volume offers its TXT, importing the choice puts it on the shelf, and a tap there opens it in the reader. */
@RunWith(RobolectricTestRunner.class)
public class LocalImportTest {
    @After
    public void closeReaders() {
        // Readers opened through ReaderActivityTest are tracked there; closing them keeps them out
        // of later tests in the same process.
        ReaderActivityTest.closeOpenReaders();
    }

    @BeforeClass
    public static void startBackend() {
        com.lanrera.testing.TestBackend.start();
    }

    @Test
    public void scannedTxtIsImportedToTheShelf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before InitHelper.init, as the launch screen would leave
        // them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        InitHelper.init(app);
        UserTestSupport.freshGuest(); // the shelf's user, settled before the page reads it (an earlier test logged out)
        File volume = new File(app.getFilesDir(), "sdcard");
        // A non-ASCII file name; the shelf and the reader later give it without ".txt".
        File book = new File(volume, "books/山路.txt");
        book.getParentFile().mkdirs();
        StringBuilder text = new StringBuilder();
        // Three chapter headings, each followed by 200 lines of text, which makes the file large
        // enough for the scan to offer it. The reader later finds exactly these 3 chapters.
        for (int chapter = 1; chapter <= 3; chapter++) {
            text.append("第").append(chapter).append("章 山路\n");
            for (int p = 0; p < 200; p++) {
                text.append("　　他走在山路上，天色渐渐暗了下来，远处传来几声鸟鸣。\n");
            }
        }
        // Stored as GBK bytes rather than UTF-8, and the reader still yields the name and 3
        // chapters.
        Files.write(book.toPath(), text.toString().getBytes("GBK"));
        // Registers the folder as a mounted volume so the import page's StorageManager lookup
        // lists it.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "sdcard", volume, "sdcard", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());

        // visible() attaches the window, so the list lays out rows that shown() can read.
        ActivityController<LocalImportActivity> controller = Robolectric.buildActivity(LocalImportActivity.class).setup().visible();
        idle();
        ExpandableListView list = controller.get().findViewById(R.id.fragment_local_load_list);
        FileListAdapter adapter = (FileListAdapter) list.getExpandableListAdapter();
        // One group per folder holding books, and books is the only one.
        assertEquals(1, adapter.getGroupCount());
        BookFile found = (BookFile) adapter.getChild(0, 0);
        assertEquals(book.getPath(), found.path);
        // the folder's row offers 全选; the file's row shows its name, its size and an unticked box with no words
        String size = Formatter.formatShortFileSize(app, book.length());
        assertEquals("books 全选", shown(list, ExpandableListView.getPackedPositionForGroup(0)));
        assertEquals("山路.txt " + size + " [ ]", shown(list, ExpandableListView.getPackedPositionForChild(0, 0)));

        // choosing the file ticks its box, and the footer imports it and closes the page
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        assertTrue(found.selected);
        // With its only file chosen, the folder's action flips to 取消全选.
        assertEquals("books 取消全选", shown(list, ExpandableListView.getPackedPositionForGroup(0)));
        assertEquals("山路.txt " + size + " [x]", shown(list, ExpandableListView.getPackedPositionForChild(0, 0)));
        // The footer imports the chosen files, and idle lets the import and the page's finish run.
        controller.get().findViewById(R.id.fragment_loacl_import_footer).performClick();
        idle();
        // Read on a single-thread executor, so the shelf query does not run on the test's main
        // thread.
        List<BookShelfRecord> shelf = Executors.newSingleThreadExecutor().submit(
                () -> BookShelfManager.getInstance().getRecords(UserManager.getInstance().getUserId())).get();
        assertTrue(controller.get().isFinishing());
        // (the shelf may hold other tests' books: this book's own record is checked)
        BookShelfRecord record = shelf.stream().filter(r -> book.getPath().equals(r.path)).findFirst().get();
        assertEquals("山路", record.bookName);

        // on the shelf, a tap on the imported book opens it in the reader
        controller.close();
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity main = mainController.get();
        main.findViewById(R.id.item1).performClick(); // the shelf tab: a first start opens the featured page
        BookShelfFragment shelfTab = (BookShelfFragment) main.getSupportFragmentManager().findFragmentByTag("书架");
        RecyclerView rows = shelfTab.getView().findViewById(R.id.recycler_view);
        int row = -1;
        // Polls for up to 60 seconds of wall time, idling between checks, until the shelf's
        // adapter lists a record with this path.
        for (long end = System.currentTimeMillis() + 60_000; row < 0 && System.currentTimeMillis() < end; idle()) {
            row = rowOf(rows, book);
        }
        // Scrolled first so the row's view holder exists; rows not laid out have none.
        rows.scrollToPosition(row);
        idle();
        // (the shelf's default books may have come in above it meanwhile)
        rows.findViewHolderForAdapterPosition(rowOf(rows, book)).itemView.performClick();
        // (the main screen may have started other pages first)
        Intent open = shadowOf(main).getNextStartedActivity();
        // Each call takes the next recorded start, so this loop drops pages the main screen
        // started before the reader.
        while (!ReaderActivity.class.getName().equals(open.getComponent().getClassName())) {
            open = shadowOf(main).getNextStartedActivity();
        }
        mainController.close();
        // The reader is built from the captured intent after the main screen is closed.
        BaseReader reader = ReaderActivityTest.reader(ReaderActivityTest.open(open));
        assertEquals("山路", reader.getBook().getName());
        assertEquals(3, reader.getBook().getChapters().size());
    }

    /** The shelf's row of the book's file, or -1. */
    private static int rowOf(RecyclerView rows, File book) {
        // Matches on the item's toString containing path='...'. It returns -1 while the adapter is
        // missing or the record has not loaded yet.
        ArchAdapter items = (ArchAdapter) rows.getAdapter();
        for (int i = 0; items != null && i < items.getItemCount(); i++) {
            if (items.getItem(i).toString().contains("path='" + book.getPath() + "'")) {
                return i;
            }
        }
        return -1;
    }

    /** What a row of the list shows: its words in order, a box as [ ] or [x]. */
    private static String shown(ExpandableListView list, long packed) {
        // Drains pending main-thread work first so the row shows the current selection.
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt takes an index among the views on screen, hence the subtraction of the first
        // visible position.
        return shown(list.getChildAt(list.getFlatListPosition(packed) - list.getFirstVisiblePosition())).trim();
    }

    private static String shown(View view) {
        // Hidden and gone views add nothing, so unused labels stay out of the result.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Each non-empty text gets a leading space, and the caller trims the first one. For the
        // file row this gives name, size and box, in layout order.
        String words = view instanceof TextView && ((TextView) view).length() > 0 ? " " + ((TextView) view).getText() : "";
        // A CheckBox is also a TextView, but its empty label adds no words, only the [ ] or [x]
        // mark.
        words += view instanceof CheckBox ? (((CheckBox) view).isChecked() ? " [x]" : " [ ]") : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            words += shown(((ViewGroup) view).getChildAt(i));
        }
        return words;
    }

    private static void idle() throws Exception {
        // 30 rounds of 100 ms looper time and 50 ms sleep give about 3 s of fake time and 1.5 s of
        // real time for worker threads to finish and post back.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
