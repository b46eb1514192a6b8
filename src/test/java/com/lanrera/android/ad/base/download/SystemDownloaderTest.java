/*
 * Drives SystemDownloader against Robolectric's shadow DownloadManager. The test plays the
 * system's part by setting each request's status and byte counts, then notifying a change at the
 * download's content URI and idling the looper so the observer runs. The first test calls the
 * downloader directly. The second reaches it through a self-served splash ad whose button links to
 * an apk, and checks that a finished download starts the package installer.
 */
package com.lanrera.android.ad.base.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.FrameLayout;

import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.R;
import com.lanrera.android.ad.base.UnionAdSdk;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.config.FirstScreenAd;
import com.lanrera.android.ad.base.config.Item;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.config.SourceType;
import com.lanrera.android.ad.base.splash.SplashAdConfig;
import com.lanrera.android.ad.base.splash.ZXSplashAdListener;
import org.robolectric.Robolectric;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Map;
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
    /**
     * Listener calls in arrival order, compared later as one string, so both the order and the
     * count of calls matter.
     */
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
        // startDownload queues one request with the system service and stores its id in
        // AdLoggerPrefs under the task's storage path, which is how the test finds it below.
        downloader.startDownload(task);

        ShadowDownloadManager manager = shadowOf(app.getSystemService(DownloadManager.class));
        assertEquals(1, manager.getRequestCount());
        long id = AdLoggerPrefs.getInstance().getLong(task.getStoragePath());
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(id));
        assertEquals("https://ads.example/apk/game.apk", request.getUri().toString());
        // The destination is the task's storage path given as a file URI.
        assertEquals("file://" + task.getStoragePath(), request.getDestination().toString());

        // Running with 40 of 100 bytes must reach the listener as progress 40, a percentage of the
        // total size.
        request.setStatus(DownloadManager.STATUS_RUNNING);
        request.setTotalSize(100);
        request.setBytesSoFar(40);
        // notifyChange on the download's URI is what the downloader observes; the idle that
        // follows delivers it to the listener.
        app.getContentResolver().notifyChange(downloader.getUri(id), null);
        shadowOf(Looper.getMainLooper()).idle();
        // Successful with all bytes in must report success once, with no further progress entry.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        request.setBytesSoFar(100);
        app.getContentResolver().notifyChange(downloader.getUri(id), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[progress 40, success]", calls.toString());

        // the same task again once the file is there: the saved download is reported done, nothing is queued
        new java.io.File(task.getStoragePath()).createNewFile();
        // The second success is reported at once, inside startDownload, since no looper idle runs
        // before the check.
        downloader.startDownload(task);
        assertEquals(1, manager.getRequestCount());
        assertEquals("[progress 40, success, success]", calls.toString());
    }

    @Test
    public void ownSplashDownloadButtonDownloadsTheAppAndPromptsItsInstall() throws Exception {
        AdTestEnv.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        FirstScreenAd ad = new FirstScreenAd();
        // An inline image, so the splash can show without fetching one over the network.
        ad.imageUrl = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR4nGOwr99PEmIY1TCqYfhqAAANOX0QsekhDQAAAABJRU5ErkJggg==";
        // The download manager is later asked to fetch this button link unchanged.
        ad.buttonRedirectUrl = "https://ads.example/apk/app.apk?action=download&package_name=com.example.app";
        ad.staySeconds = 3;
        // An end time of Long.MAX_VALUE keeps the ad valid at any clock time.
        ad.endTime = Long.MAX_VALUE;
        AdGroup group = new AdGroup();
        // A SELF group with a single ZX item at rate 100 makes this first-screen ad the only
        // possible choice.
        group.sourceType = SourceType.SELF;
        group.endTime = Long.MAX_VALUE;
        Item item = new Item();
        item.adCode = AdCode.ZX;
        item.rate = 100;
        group.items = Collections.singletonList(item);
        group.firstScreenAds = Collections.singletonList(ad);
        AdRuleConfig rule = new AdRuleConfig();
        rule.positionCode = PositionCode.first;
        rule.adGroups = Collections.singletonList(group);
        SplashAdConfig config = new SplashAdConfig();
        config.setActivity(activity);
        config.setContainer(container);
        config.setAdRuleConfig(rule);
        config.setListener(new ZXSplashAdListener() {
            public void onAdSkip() { }
            public void onAdTimeOver() { }
            public void onADDismissed() { }
            public void onSelfAdClicked(String targetUri) { calls.add("clicked"); }
            public void onAdClicked() { }
            public void onAdExposed() { calls.add("exposed"); }
            public void onAdRequest() { }
            public void onAdRequestSuccess(AdRequest adRequest) { }
            public void onAdRequestError(int code, String msg, AdRequest adRequest) { calls.add("error " + code); }
            public void onAdStats(String eventName, Map<String, String> extras) { }
        });
        AdLoader.load(config);
        // Sleeping between idles lets work done on other threads post back; it gives up after 100
        // rounds of 20 ms, about two seconds, or stops as soon as exposure is reported.
        for (int i = 0; i < 100 && !calls.contains("exposed"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The button exists only once the splash has been shown, which is why the loop above waits
        // for exposure.
        container.findViewById(R.id.splash_button).performClick();

        // the SDK downloads with the context it was set up with (the first Application of this JVM)
        Application sdk = (Application) UnionAdSdk.getInstance().getContext().getApplicationContext();
        ShadowDownloadManager manager = shadowOf(sdk.getSystemService(DownloadManager.class));
        long id = manager.getRequestCount() - 1; // the download manager's first id is 0
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(id));
        assertEquals(ad.buttonRedirectUrl, request.getUri().toString());
        // the system download manager runs, then finishes: the file holds an app package (this build's resources)
        request.setStatus(DownloadManager.STATUS_RUNNING);
        // A fresh SystemDownloader is used here only to build the download's URI for the
        // notification.
        sdk.getContentResolver().notifyChange(new SystemDownloader(sdk).getUri(id), null);
        shadowOf(Looper.getMainLooper()).idle();
        File apk = new File(request.getDestination().getPath());
        // The shadow manager writes no file, so the destination folder may not exist yet and is
        // created before the copy.
        apk.getParentFile().mkdirs();
        // Copying a real package archive in means that whatever reads the file on success finds a
        // valid package.
        Files.copy(Paths.get(System.getProperty("user.dir"), "target", "resources.ap_"), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        request.setTotalSize(apk.length());
        request.setBytesSoFar(apk.length());
        sdk.getContentResolver().notifyChange(new SystemDownloader(sdk).getUri(id), null);
        shadowOf(Looper.getMainLooper()).idle();

        // On success the downloader starts an ACTION_VIEW intent for the file with the
        // package-archive MIME type, and it does so from the SDK's application, so that
        // application's shadow holds the intent.
        Intent install = shadowOf(sdk).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
    }
}
