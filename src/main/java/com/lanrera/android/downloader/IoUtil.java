/*
 * Static helpers the downloader shares: quiet closing, deletion that fails loudly, a file name
 * taken from a URL, and thread factories that number their threads.
 */
package com.lanrera.android.downloader;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * File and thread helpers of the downloader.
 */
class IoUtil {

    static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Any exception from close is swallowed, runtime ones included, which makes this
            // usable in finally blocks.
            closeable.close();
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * A missing file counts as deleted.
     */
    static void deleteFile(File file) throws IOException {
        // If delete returns false on a file that exists, that becomes an IOException naming the
        // file.
        if (file.exists() && !file.delete()) {
            throw new IOException("can't delete " + file);
        }
    }

    /**
     * The last path segment of the URL, without its query; the URL's hash when it has none.
     */
    static String fileNameOf(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        // The mask reads the hash as unsigned, so a hash of -1 gives "4294967295" and never a
        // minus sign.
        return TextUtils.isEmpty(name) ? String.valueOf(url.hashCode() & 0xffffffffL) : name;
    }

    static ThreadFactory newThreadFactory(final String name, final boolean daemon) {
        return new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable runnable) {
                // Threads are named "name #1", "name #2" and so on, in creation order. The counter
                // belongs to each factory.
                Thread thread = new Thread(runnable, name + " #" + count.incrementAndGet());
                thread.setDaemon(daemon);
                return thread;
            }
        };
    }
}
