/*
 * Runs the multi-part Downloader against the test backend's file service. Tests check the saved
 * bytes against FileService.content and the range requests the backend recorded. Recorder turns
 * listener callbacks into an event list and a latch that any ending event releases, so each test
 * starts a download, waits, then inspects. Two tests wrap OkHttpEngine in an HttpClient lambda to
 * alter what the downloader sees: a HEAD answer with no length, and part bodies that block until
 * released.
 */
package com.lanrera.android.downloader;

import static com.lanrera.zxbook.user.UserTestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanrera.testing.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.FileService;

/** Downloads from the file server as the reader's font, EPUB and TTS-plugin downloads do. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /** Records the callbacks and waits for the end of the download. */
    static class Recorder implements Listener {
        /**
         * Complete, cancel and error each count it down, so await returns on any ending, not only
         * on success.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Synchronized because callbacks may arrive on download threads while the test thread
         * reads the list.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        /**
         * volatile so the test thread sees the path written by the completion callback.
         */
        volatile String path;

        @Override public void onDownloadStart() { events.add("start"); }
        @Override public void onDownloadProgress(int percent) { events.add("progress " + percent); }
        @Override public void onDownloadComplete(String filePath) { path = filePath; events.add("complete"); done.countDown(); }
        @Override public void onDownloadPause() { events.add("pause"); }
        @Override public void onDownloadCancel() { events.add("cancel"); done.countDown(); }
        @Override public void onDownloadError() { events.add("error"); done.countDown(); }

        void await() throws InterruptedException {
            // Twenty seconds bounds a hung download, and the failure message carries the events
            // seen so far.
            assertTrue("download did not end: " + events, done.await(20, TimeUnit.SECONDS));
        }
    }

    @Test
    public void downloadsInPartsAndCompletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = "https://res.reader.example/files/fzlantinghei.ttf";
        // Three threads split the 65536-byte file into parts, fetched with Range headers into the
        // fonts folder.
        Downloader downloader = new Downloader.Builder(app).threads(3).engine(new OkHttpEngine())
                .targetDir(new File(app.getFilesDir(), "fonts").getPath()).build();
        Recorder recorder = new Recorder();
        downloader.addListener(url, recorder);
        downloader.start(url);
        recorder.await();

        assertEquals("start", recorder.events.get(0));
        assertEquals("complete", recorder.events.get(recorder.events.size() - 1));
        // FileService.content gives the bytes served for that name and size, so an equal array
        // means every part landed at its own offset.
        assertArrayEquals(FileService.content("fzlantinghei.ttf", 65536), Files.readAllBytes(new File(recorder.path).toPath()));
        int ranged = 0;
        for (Backend.Request request : Backend.seen()) {
            if (request.path.equals("/files/fzlantinghei.ttf") && request.header("range") != null) {
                ranged++;
            }
        }
        // At least three ranged requests show the file was fetched in parts; more are allowed.
        assertTrue("parts fetched: " + ranged, ranged >= 3);
    }

    @Test
    public void aServerWhoseHeadGivesNoLengthIsAskedForARange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = "https://res.reader.example/files/fzlantinghei.ttf";
        OkHttpEngine http = new OkHttpEngine();
        // the HEAD answer carries no Content-Length, as a chunked server's does
        HttpClient engine = (address, method, headers) -> {
            HttpClient.HttpResponse response = http.perform(address, method, headers);
            return new HttpClient.HttpResponse() {
                @Override public int getStatusCode() { return response.getStatusCode(); }
                @Override public String getHeader(String name) {
                    // Only the HEAD answer loses its length, while GET answers keep theirs, so the
                    // size must come from a ranged request.
                    return "HEAD".equals(method) && "Content-Length".equals(name) ? null : response.getHeader(name);
                }
                @Override public InputStream getBodyStream() { return response.getBodyStream(); }
                @Override public void close() { response.close(); }
            };
        };
        Downloader downloader = new Downloader.Builder(app).threads(2).engine(engine)
                .targetDir(new File(app.getFilesDir(), "nolength").getPath()).build();
        Recorder recorder = new Recorder();
        downloader.addListener(url, recorder);
        downloader.start(url);
        recorder.await();

        assertEquals("complete", recorder.events.get(recorder.events.size() - 1));
        assertArrayEquals(FileService.content("fzlantinghei.ttf", 65536), Files.readAllBytes(new File(recorder.path).toPath()));
    }

    @Test
    public void resumesAStoredDownloadFromWhereItStopped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = "https://res.reader.example/files/bdtts-plugin.zip";
        byte[] expected = FileService.content("bdtts-plugin.zip", 40960);
        File dir = new File(app.getFilesDir(), "plugins");
        dir.mkdirs();
        File file = new File(dir, "bdtts-plugin.zip");
        // The first 10000 bytes are written to disk, as a stopped download would have left them.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(expected, 0, 10000);
        }
        // One part covering bytes 0 to 40959 with 10000 done matches the file on disk; saved to
        // RecordDatabase, it is the record the downloader finds on start.
        DownloadInfo.DownloadPart part = new DownloadInfo.DownloadPart();
        part.setStart(0);
        part.setEnd(40959);
        part.setProgress(10000);
        DownloadInfo info = new DownloadInfo();
        info.setUrl(url);
        info.setPath(file.getPath());
        info.setSize(40960);
        info.setThreads(1);
        info.setParts(new ArrayList<>(Collections.singletonList(part)));
        new RecordDatabase(app).saveRecord(info);

        Downloader downloader = new Downloader.Builder(app).threads(1).engine(new OkHttpEngine())
                .targetDir(dir.getPath()).build();
        Recorder recorder = new Recorder();
        downloader.addListener(url, recorder);
        downloader.start(url);
        recorder.await();

        assertTrue(recorder.events.toString(), recorder.events.contains("complete"));
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
        List<String> ranges = new ArrayList<>();
        for (Backend.Request request : Backend.seen()) {
            if (request.path.equals("/files/bdtts-plugin.zip")) {
                ranges.add(request.method + " " + request.header("range"));
            }
        }
        // Only the rest, bytes 10000 through 40959, is requested, in one GET and with no HEAD,
        // because the stored record already holds the size.
        assertEquals(Collections.singletonList("GET bytes=10000-40959"), ranges);
    }

    @Test
    public void aPausedAndResumedDownloadGivesTheSameBytes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = "https://res.reader.example/files/fzlantinghei.ttf";
        // Counts GET requests up to six: three from the first start and up to three that the
        // resume may send.
        CountDownLatch requests = new CountDownLatch(6);
        // Released once each of the three parts has blocked inside its body read.
        CountDownLatch held = new CountDownLatch(3);
        // Opened only after the pause and the resume, letting every held read go on.
        CountDownLatch gate = new CountDownLatch(1);
        OkHttpEngine http = new OkHttpEngine();
        // each part stops after its first bytes (about 20% in all) until the download has been paused and resumed
        HttpClient engine = (address, method, headers) -> {
            HttpClient.HttpResponse response = http.perform(address, method, headers);
            if (!"GET".equals(method)) {
                return response;
            }
            requests.countDown();
            InputStream body = new FilterInputStream(response.getBodyStream()) {
                int reads;

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    // The first read passes and the second one blocks, so each part has written
                    // its first buffer before it holds.
                    if (reads++ == 1) {
                        held.countDown();
                        try {
                            gate.await();
                        } catch (InterruptedException e) {
                            // An interrupted wait becomes an IOException, the kind of failure a
                            // body read may throw.
                            throw new IOException(e);
                        }
                    }
                    return super.read(b, off, len);
                }
            };
            return new HttpClient.HttpResponse() {
                @Override public int getStatusCode() { return response.getStatusCode(); }
                @Override public String getHeader(String name) { return response.getHeader(name); }
                @Override public InputStream getBodyStream() { return body; }
                @Override public void close() { response.close(); }
            };
        };
        Downloader downloader = new Downloader.Builder(app).threads(3).engine(engine)
                .targetDir(new File(app.getFilesDir(), "resumed").getPath()).build();
        Recorder recorder = new Recorder();
        downloader.addListener(url, recorder);
        downloader.start(url);
        // Pausing only after all three parts hold ensures the pause hits downloads that are still
        // in flight.
        assertTrue(held.await(20, TimeUnit.SECONDS));

        downloader.pause(url);
        idleUntil(() -> recorder.events.contains("pause"));
        downloader.resume(url);
        // A second start event marks the resumed download as begun.
        idleUntil(() -> Collections.frequency(recorder.events, "start") == 2);
        // the resume's part downloads ask for their ranges meanwhile, unless they wait for the paused ones
        requests.await(2, TimeUnit.SECONDS);
        gate.countDown();
        recorder.await();

        assertEquals("complete", recorder.events.get(recorder.events.size() - 1));
        // A byte-for-byte match shows the held parts and the resumed parts together left no gaps
        // and wrote nothing at a wrong offset.
        assertArrayEquals(FileService.content("fzlantinghei.ttf", 65536), Files.readAllBytes(new File(recorder.path).toPath()));
    }
}
