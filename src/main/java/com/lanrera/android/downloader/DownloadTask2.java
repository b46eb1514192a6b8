/*
 * Runs one resumable, multi-part HTTP download into the file at info.getPath() and reports it to
 * listeners. start() marks the task waiting and puts run() on the executor; download() then learns
 * the size by HEAD or a two-byte Range GET if needed, splits it into byte ranges, and queues one
 * PartDownloader per part on the same executor. Each part writes its own range of the shared file
 * and reports through the synchronized onPartProgress and onPartError, which add up all parts to
 * set the overall status. The volatile status is the one signal that part downloaders poll between
 * chunks, so pause() and cancel() take effect at the next read.
 */
package com.lanrera.android.downloader;

import android.os.SystemClock;

import com.lanrera.android.downloader.DownloadInfo.DownloadPart;
import com.lanrera.android.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class DownloadTask2 implements Runnable {

    // 0 idle, 1 waiting, 2 downloading, 3 paused, 4 finished, 5 failed, 6 canceled
    private volatile int status = 0;
    /**
     * Overall percentage, 0..100, computed in onPartProgress from the sum of part progress over
     * info.getSize().
     */
    private volatile int progress = 0;
    /**
     * A part saves the record and reports progress once more than this many milliseconds have
     * passed since its last time-based report.
     */
    private volatile long progressIntervalMs = 1000L;
    /**
     * Or once more than this many bytes (1 MiB) have arrived since its last byte-based report.
     */
    private volatile long progressByteStep = 1048576L;

    private DownloadInfo info;
    private HttpClient http;
    private Network network;
    private Executor executor;
    private DownloadStore store;
    private final Set<Listener> listeners;

    DownloadTask2(DownloadInfo info, HttpClient http, ExecutorService executor, DownloadStore store, Network network) {
        this.info = info;
        this.http = http;
        this.executor = executor;
        this.store = store;
        this.network = network;
        this.listeners = new HashSet<>();
    }

    /**
     * HEAD is tried first; -1 from it means no usable Content-Length, so a Range request is tried
     * next, and -1 from both goes back to download().
     */
    private long fetchSize(String urlAddress) throws IOException {
        long size = fetchSizeByHead(urlAddress);
        if (size == -1) {
            size = fetchSizeByRange(urlAddress);
        }
        return size;
    }

    /**
     * For size 10 and partCount 3 the step is 10/3 = 3, giving ranges 0-3, 4-7 and 8-9 (the last
     * is capped at size - 1); a size of 0 or less gives a single default part.
     */
    private List<DownloadPart> splitParts(long size, int partCount) {
        List<DownloadPart> parts = new ArrayList<>();
        if (size <= 0) {
            parts.add(new DownloadPart());
        } else {
            long start;
            long end = -1;
            while (end < size - 1) {
                start = end + 1;
                end = Math.min(start + size / partCount, size - 1);

                DownloadPart part = new DownloadPart();
                part.setStart(start);
                part.setEnd(end);
                parts.add(part);
            }
        }
        return parts;
    }

    /**
     * Called by every part under this task's lock, so the sum and the status change are seen as
     * one step; for size 2048 with 512 bytes done in total the progress is 512*100/2048 = 25.
     */
    private synchronized void onPartProgress(DownloadPart part) {
        Logger.d("onProgress: part = " + part);
        long total = info.getSize();
        long progress = 0;
        boolean error = false;
        boolean allComplete = true;
        for (DownloadPart p : info.getParts()) {
            progress += p.getProgress();
            if (p.getError() != 0) {
                error = true;
            }
            if (!p.isFinished()) {
                allComplete = false;
            }
        }
        if (total == 0) {
            this.progress = 0;
        } else {
            this.progress = (int) (progress * 100 / total);
        }
        Logger.d("total = " + total
                + ", progress = " + progress
                + ", mProgress = " + this.progress
                + ", error = " + error
                + ", allComplete = " + allComplete);
        // Percentages are still computed while paused or canceled, but no status change or
        // listener call happens.
        if (status == 3 || status == 6) {
            return;
        }
        // Complete is reported once, on the first call that reaches 100; failure is reported only
        // when no part is still running and at least one has an error.
        if (this.progress == 100) {
            if (status != 4) {
                status = 4;
                notifyComplete();
            }
        } else {
            if (allComplete && error) {
                status = 5;
                notifyError();
            } else {
                status = 2;
                notifyProgress();
            }
        }
    }

    /**
     * Marks the part failed; the task fails only when every part reports finished, so a single
     * failed part leaves the others running.
     */
    private synchronized void onPartError(DownloadPart part, Exception e) {
        Logger.e("onError: part = " + part, e);
        part.setError(1);

        boolean allComplete = true;
        for (DownloadPart p : info.getParts()) {
            if (!p.isFinished()) {
                allComplete = false;
                break;
            }
        }
        if (allComplete) {
            status = 5;
            notifyError();
        }
    }

    private long fetchSizeByHead(String urlAddress) throws IOException {
        HttpClient.HttpResponse response = http.perform(urlAddress, "HEAD", null);
        if (response.getStatusCode() == HttpURLConnection.HTTP_OK && response.getHeader("Content-Length") != null) {
            return Long.parseLong(response.getHeader("Content-Length"));
        } else {
            return -1;
        }
    }

    /**
     * A 206 reply carries the full length after the last '/' of Content-Range, so "bytes
     * 0-1/12345" gives 12345; a plain 200 means the range was ignored and Content-Length is the
     * full size.
     */
    private long fetchSizeByRange(String urlAddress) throws IOException {
        Map<String, String> headers = new HashMap<>();
        headers.put("Range", "bytes=0-1");
        HttpClient.HttpResponse response = http.perform(urlAddress, "GET", headers);
        String contentLength;
        if (response.getStatusCode() == HttpURLConnection.HTTP_PARTIAL) {
            String contentRange = response.getHeader("Content-Range");
            contentLength = contentRange.substring(contentRange.lastIndexOf('/') + 1);
        } else if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
            contentLength = response.getHeader("Content-Length");
        } else {
            return -1;
        }
        return Long.parseLong(contentLength);
    }

    private void notifyStart() {
        synchronized (listeners) {
            for (Listener listener : listeners) {
                listener.onDownloadStart();
            }
        }
    }

    private void notifyProgress() {
        synchronized (listeners) {
            for (Listener listener : listeners) {
                listener.onDownloadProgress(progress);
            }
        }
    }

    private void notifyPause() {
        synchronized (listeners) {
            for (Listener listener : listeners) {
                listener.onDownloadPause();
            }
        }
    }

    private void notifyComplete() {
        synchronized (listeners) {
            for (Listener listener : listeners) {
                listener.onDownloadComplete(info.getPath());
            }
        }
    }

    private void notifyError() {
        synchronized (listeners) {
            for (Listener listener : listeners) {
                listener.onDownloadError();
            }
        }
    }

    private void notifyCancel() {
        synchronized (listeners) {
            for (Listener listener : listeners) {
                listener.onDownloadCancel();
            }
        }
    }

    /**
     * The record is removed even when the file could not be deleted, which is only logged.
     */
    private void deleteFile() {
        String filePath = info.getPath();
        File file = new File(filePath);
        try {
            IoUtil.deleteFile(file);
        } catch (IOException e) {
            Logger.e("delete file failed", e);
        }
        store.deleteRecord(info);
    }

    /**
     * Runs on the executor. A stored size of 0 means not yet known; stored parts mean a resume, so
     * their error flags are cleared and each part continues from its saved progress.
     */
    private void download() throws IOException {
        String urlAddress = info.getUrl();
        if (info.getSize() == 0) {
            long size = fetchSize(urlAddress);
            if (size == -1) {
                Logger.e("download", "fetch size error!");
                throw new IOException("fetch size error!");
            }
            Logger.d("size = " + size + ", url = " + urlAddress);
            info.setSize(size);
        }

        if (info.getParts() == null) {
            List<DownloadPart> parts = splitParts(info.getSize(), info.getThreads());
            Logger.d("parts = " + parts + ", url = " + urlAddress);
            info.setParts(parts);
        } else {
            for (DownloadPart part : info.getParts()) {
                part.setError(0);
            }
        }
        for (DownloadPart part : info.getParts()) {
            PartDownloader downloader = new PartDownloader(urlAddress, part);
            executor.execute(downloader);
        }
        // Saved after all part downloaders are queued, so the record holds the part list before
        // any of them saves progress.
        persist();
    }

    private synchronized void persist() {
        store.saveRecord(info);
    }

    public DownloadInfo getInfo() {
        return info;
    }

    void addListener(Listener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    void addListeners(Collection<Listener> listeners) {
        if (listeners == null) {
            return;
        }
        synchronized (this.listeners) {
            this.listeners.addAll(listeners);
        }
    }

    /**
     * Hands all listeners to the caller and leaves this task with none.
     */
    Set<Listener> takeListeners() {
        Set<Listener> copy = new HashSet<>(listeners);
        synchronized (listeners) {
            listeners.clear();
        }
        return copy;
    }

    void removeListener(Listener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * A finished task only re-sends completion; a waiting or running task ignores the call; idle,
     * paused, failed or canceled tasks start over through run().
     */
    void start() {
        if (status == 4) {
            notifyComplete();
            return;
        }
        if (status == 1 || status == 2) {
            Logger.w("start: status = " + status);
            return;
        }
        status = 1;
        // Mobile data is allowed when no Network is given or when a mobile connection is up at
        // start time.
        info.setEnableMobile(network == null || network.isMobileConnected());
        executor.execute(this);
        notifyStart();
    }

    synchronized void pause() {
        if (status == 1 || status == 2) {
            status = 3;
            notifyPause();
        } else {
            Logger.w("pause failed: status = " + status);
        }
    }

    /**
     * Sets status 6 first so running part downloaders stop at their next check, then deletes the
     * file and the stored record.
     */
    synchronized void cancel() {
        if (status == 6) {
            Logger.w("cancel failed: status = " + status);
            return;
        }
        status = 6;
        deleteFile();
        notifyCancel();
    }

    @Override
    public void run() {
        try {
            download();
        } catch (IOException | NumberFormatException e) {
            Logger.e("run failed.", e);
            status = 5;
            notifyError();
        }
    }

    private class PartDownloader implements Runnable {

        private String url;
        private DownloadPart part;

        /**
         * Elapsed time of the last time-based report, compared with progressIntervalMs.
         */
        private long lastUpdateTime;

        /**
         * Part progress at the last byte-based report, compared with progressByteStep.
         */
        private long lastNotifiedBytes;

        PartDownloader(String url, DownloadPart part) {
            this.url = url;
            this.part = part;
        }

        /**
         * One downloader of a part at a time: a resume's downloader waits until the paused one, which
         * may not have seen the pause yet, stops or ends the part, and starts where it left off.
         */
        @Override
        public void run() {
            synchronized (part) {
                fetchPart();
            }
        }

        /**
         * Resumes at start plus saved progress; when that is already past end, the part is done
         * and only progress is reported again.
         */
        private void fetchPart() {
            long start = part.getStart() + part.getProgress();
            long end = part.getEnd();
            if (start > end) {
                onPartProgress(part);
                return;
            }
            HttpClient.HttpResponse response = null;
            InputStream in = null;
            RandomAccessFile out = null;

            // An end of 0 leaves the range open, "bytes=0-", asking for everything from the start.
            String range = String.format(Locale.CHINESE, "bytes=%s-%s",
                    String.valueOf(start),
                    end == 0 ? "" : String.valueOf(end));

            Map<String, String> headers = new HashMap<>();
            headers.put("Range", range);

            try {
                response = http.perform(url, "GET", headers);
                int code = response.getStatusCode();
                // a response other than 206 is only accepted for a part covering the whole file
                if (code == HttpURLConnection.HTTP_PARTIAL || part.getStart() <= 0 && part.getEnd() <= 0) {
                    // Status is checked again after the request, since pause or cancel may have
                    // arrived while it was in flight.
                    if (status == 3) {
                        Logger.d("download pause: part = " + part);
                        return;
                    }
                    if (status == 6) {
                        Logger.d("download cancel: part = " + part);
                        return;
                    }
                    in = response.getBodyStream();
                    start = part.getStart() + part.getProgress();
                    String filePath = info.getPath();
                    File file = new File(filePath);
                    // "rws" makes each write go to storage at once, so saved progress never runs
                    // ahead of the file contents; seek places this part's bytes at its own offset
                    // in the shared file.
                    out = new RandomAccessFile(file, "rws");
                    out.seek(start);

                    byte[] buf = new byte[4096];
                    int bytes;
                    long downloaded;

                    Logger.d("download start: part = " + part);
                    while ((bytes = in.read(buf)) != -1) {
                        out.write(buf, 0, bytes);
                        // Progress is updated after every chunk so a pause or cancel leaves the
                        // part ready to resume at the exact byte.
                        downloaded = part.getProgress() + bytes;

                        part.setProgress(downloaded);
                        if (status == 3) {
                            Logger.d("download pause: part = " + part);
                            return;
                        }
                        if (status == 6) {
                            Logger.d("download cancel: part = " + part);
                            return;
                        }

                        long now = SystemClock.elapsedRealtime();
                        if (now - lastUpdateTime > progressIntervalMs) {
                            persist();

                            lastUpdateTime = now;
                            onPartProgress(part);
                        } else if (downloaded - lastNotifiedBytes > progressByteStep) {
                            persist();

                            lastNotifiedBytes = downloaded;
                            onPartProgress(part);
                        }
                    }
                    // A final report after the stream ends lets the last part bring the total to
                    // 100.
                    onPartProgress(part);
                } else {
                    response.close();
                    // Any other status code is turned into a part error in the catch below.
                    throw new DownloadException("code = " + code);
                }
            } catch (Exception e) {
                onPartError(part, e);
            } finally {
                IoUtil.closeQuietly(in);
                IoUtil.closeQuietly(out);
                // A canceled task has already deleted its record, so it is not saved back.
                if (status != 6) {
                    persist();
                }
            }
        }
    }

}
