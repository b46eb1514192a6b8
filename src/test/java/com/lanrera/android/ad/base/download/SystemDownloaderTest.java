package com.lanrera.android.ad.base.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.os.Looper;

import com.lanrera.android.ad.base.AdTestEnv;
import com.lanrera.android.ad.base.util.AdLoggerPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.ArrayList;
import java.util.List;

/** An advertised app is downloaded by the system download manager into the app's apk folder, its progress and end reported. */
@RunWith(RobolectricTestRunner.class)
public class SystemDownloaderTest {
    private final List<String> calls = new ArrayList<>();

    @Test
    public void appDownloadReportsProgressThenSuccess() throws Exception {
        Application app = AdTestEnv.start();
        DownloadTask task = new DownloadTask(app, new InstallPackageInfo("com.example.game",
                "https://ads.example/apk/game.apk", 0L), new DownloadStateListener() {
            public void onProgress(long id, int progress) { calls.add("progress " + progress); }
            public void onPause(long id) { calls.add("pause"); }
            public void onSuccess(long id) { calls.add("success"); }
            public void onError(long id, String msg) { calls.add("error " + msg); }
            public void onCancel(long id) { calls.add("cancel"); }
        });
        SystemDownloader downloader = new SystemDownloader(app);
        downloader.startDownload(task);

        ShadowDownloadManager manager = shadowOf(app.getSystemService(DownloadManager.class));
        assertEquals(1, manager.getRequestCount());
        long id = AdLoggerPrefs.getInstance().getLong(task.getStoragePath());
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(id));
        assertEquals("https://ads.example/apk/game.apk", request.getUri().toString());
        assertEquals("file://" + task.getStoragePath(), request.getDestination().toString());

        request.setStatus(DownloadManager.STATUS_RUNNING);
        request.setTotalSize(100);
        request.setBytesSoFar(40);
        app.getContentResolver().notifyChange(downloader.getUri(id), null);
        shadowOf(Looper.getMainLooper()).idle();
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        request.setBytesSoFar(100);
        app.getContentResolver().notifyChange(downloader.getUri(id), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[progress 40, success]", calls.toString());

        // the same task again once the file is there: the saved download is reported done, nothing is queued
        new java.io.File(task.getStoragePath()).createNewFile();
        downloader.startDownload(task);
        assertEquals(1, manager.getRequestCount());
        assertEquals("[progress 40, success, success]", calls.toString());
    }
}
