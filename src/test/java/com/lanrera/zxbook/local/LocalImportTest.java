package com.lanrera.zxbook.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;

import com.lanrera.zxbook.InitHelper;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.ReaderActivity;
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

/** Local import: the scan lists book files on storage, the chosen ones go to the shelf and open in the reader. */
@RunWith(RobolectricTestRunner.class)
public class LocalImportTest {
    @BeforeClass
    public static void startBackend() {
        com.lanrera.testing.TestBackend.start();
    }

    @Test
    public void scannedTxtIsImportedToTheShelfAndOpens() throws Exception {
        // the device's shared storage, one mounted volume as on a phone
        File storage = Environment.getExternalStorageDirectory();
        StorageManager storageManager = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder("primary", storage, "storage",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        File dir = new File(storage, "Books");
        dir.mkdirs();
        File book = new File(dir, "江湖.txt");
        StringBuilder text = new StringBuilder();
        while (text.length() < 12000) {
            text.append("　　风吹过江面，船家摇着橹慢慢靠岸。\n");
        }
        Files.write(book.toPath(), text.toString().getBytes("GBK"));
        // too small to be a book, and a log by its name: both left out of the scan
        Files.write(new File(dir, "short.txt").toPath(), "short".getBytes());
        Files.write(new File(dir, "crash_log.txt").toPath(), text.toString().getBytes("GBK"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        InitHelper.init(RuntimeEnvironment.getApplication());
        ActivityController<LocalImportActivity> controller = Robolectric.buildActivity(LocalImportActivity.class).setup().visible();
        LocalImportFragment fragment = (LocalImportFragment) controller.get().getSupportFragmentManager().findFragmentByTag("local_import");
        for (int i = 0; i < 100 && fragment.groups.isEmpty(); i++) {
            idle();
        }
        assertEquals(1, fragment.groups.size());
        List<BookFile> files = fragment.groups.get(0).children;
        assertEquals(1, files.size());
        assertEquals(book.getPath(), files.get(0).path);

        files.get(0).selected = true;
        fragment.refresh();
        controller.get().findViewById(R.id.fragment_loacl_import_footer).performClick();
        for (int i = 0; i < 100 && !controller.get().isFinishing(); i++) {
            idle();
        }
        assertTrue(controller.get().isFinishing());
        BookShelfRecord record = null;
        List<BookShelfRecord> shelf = Executors.newSingleThreadExecutor().submit(
                () -> BookShelfManager.getInstance().getRecords(UserManager.getInstance().getUserId())).get();
        for (BookShelfRecord r : shelf) {
            if (book.getPath().equals(r.path)) {
                record = r;
            }
        }
        assertEquals("江湖", record.bookName);

        // the shelf opens an imported file by its path
        ReaderActivity.startByPath(controller.get(), record.path, 2);
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(book.getPath(), started.getStringExtra("path"));
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(30);
    }
}

