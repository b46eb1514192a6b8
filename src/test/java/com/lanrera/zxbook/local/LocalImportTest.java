package com.lanrera.zxbook.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.widget.ExpandableListView;

import com.lanrera.zxbook.InitHelper;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.StorageVolumeBuilder;

/** Local import: the scan of a mounted volume offers its TXT, and importing the choice puts it on the shelf. */
@RunWith(RobolectricTestRunner.class)
public class LocalImportTest {
    @BeforeClass
    public static void startBackend() {
        com.lanrera.testing.TestBackend.start();
    }

    @Test
    public void scannedTxtIsImportedToTheShelf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        InitHelper.init(app);
        File volume = new File(app.getFilesDir(), "sdcard");
        File book = new File(volume, "books/山路.txt");
        book.getParentFile().mkdirs();
        Files.write(book.toPath(), new byte[30 * 1024]);
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "sdcard", volume, "sdcard", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());

        ActivityController<LocalImportActivity> controller = Robolectric.buildActivity(LocalImportActivity.class).setup();
        idle();
        ExpandableListView list = controller.get().findViewById(R.id.fragment_local_load_list);
        FileListAdapter adapter = (FileListAdapter) list.getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        BookFile found = (BookFile) adapter.getChild(0, 0);
        assertEquals(book.getPath(), found.path);

        // choosing the file and the footer imports it and closes the page
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        assertTrue(found.selected);
        controller.get().findViewById(R.id.fragment_loacl_import_footer).performClick();
        idle();
        List<BookShelfRecord> shelf = Executors.newSingleThreadExecutor().submit(
                () -> BookShelfManager.getInstance().getRecords(UserManager.getInstance().getUserId())).get();
        assertTrue(controller.get().isFinishing());
        // online books other tests read sit on the same stand-in cloud shelf: only local entries count here
        shelf = new java.util.ArrayList<>(shelf);
        shelf.removeIf(r -> r.path == null || r.path.isEmpty());
        assertEquals(1, shelf.size());
        assertEquals(book.getPath(), shelf.get(0).path);
        assertEquals("山路", shelf.get(0).bookName);
    }

    private static void idle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
