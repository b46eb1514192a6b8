/*
 * Disk-backed store that keeps one file per key in a subdirectory of the app cache dir. Each file
 * is named by StringUtil.toHex of the key's bytes, and fromHex turns the name back into the key.
 * Before each write the directory is trimmed, oldest files first, once the total would exceed
 * maxSize. Per-key locks serialize put, get and remove on the same key. A synchronized key set
 * answers contains without disk access. The constructor fills that set from existing files on a
 * background thread, so contains can report false for a file on disk until the scan finishes.
 */
package com.lanrera.zxbook.base.cache;

import android.content.Context;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FileCache implements CacheStore {
    private static final String TAG = "FileCache";
    /**
     * Sorts oldest first by the modification time captured when each FileEntry was built, so
     * trimming deletes the least recently written files first.
     */
    public static final Comparator<FileEntry> LAST_MODIFIED_COMPARATOR =
            new Comparator<FileEntry>() {
                public int compare(FileEntry object1, FileEntry object2) {
                    return compareEntries(object1, object2);
                }

                public int compareEntries(FileEntry object1, FileEntry object2) {
                    return Long.compare(object1.lastModified, object2.lastModified);
                }
            };
    private File dir;
    /**
     * Budget for the whole directory in bytes: 200 * 1024 * 1024 = 209,715,200.
     */
    private long maxSize = 200 * 1024 * 1024;
    /**
     * Once trimming starts it goes below 90% of maxSize, leaving room so the next few writes don't
     * each trigger a trim.
     */
    private float trimRatio = 0.9f;
    /**
     * One lock per key, created on demand and kept for the object's lifetime; only touched inside
     * the synchronized getLock because HashMap is not thread-safe.
     */
    private Map<String, Lock> locks = new HashMap<>();
    private Set<String> keys = Collections.synchronizedSet(new HashSet<String>());

    public FileCache(Context context, String subDir) {
        dir = new File(context.getCacheDir(), subDir);
        // The directory listing runs off the calling thread so constructing the cache doesn't
        // block on disk I/O.
        Thread initKeys = new Thread(new Runnable() {
            @Override
            public void run() {
                initKeys();
            }
        });
        initKeys.start();
    }

    /**
     * A missing directory or a failed listing leaves the key set empty; otherwise each file name
     * is hex-decoded back into its key.
     */
    private void initKeys() {
        if (!dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.exists()) {
                continue;
            }
            String key = fileNameToKey(file.getName());
            keys.add(key);
        }
        Logger.d(TAG, "initKeys finished.");
    }

    /**
     * The space check runs before the key's lock is taken. FileOutputStream truncates any existing
     * file for the key, so a put replaces earlier bytes.
     */
    public void put(String key, byte[] value) {
        ensureSpace(value.length);
        OutputStream out = null;
        InputStream in = null;
        Lock lock = getLock(key);
        File file = null;
        try {
            lock.lock();
            file = getFile(key);
            out = new FileOutputStream(file);
            in = new ByteArrayInputStream(value);
            copyStream(out, in);
            keys.add(key);
            Logger.d(TAG, "put file cache success: key = " + key + ", fileName = " + file.getName());
        } catch (Throwable t) {
            Logger.e(TAG, "put file cache failed: key = " + key, t);
            // file is non-null only once getFile succeeded, so a partial or empty file is removed.
            // The stream is closed before deletion so no open handle remains on it.
            if (file != null) {
                closeQuietly(out);
                file.delete();
                keys.remove(key);
            }
        } finally {
            closeQuietly(out);
            closeQuietly(in);
            lock.unlock();
        }
    }

    /**
     * Synchronized so that two threads asking for the same new key get one shared lock instead of
     * two.
     */
    private synchronized Lock getLock(String key) {
        Lock lock = locks.get(key);
        if (lock == null) {
            lock = new ReentrantLock();
            locks.put(key, lock);
        }
        return lock;
    }

    /**
     * Example: with 200 MB already on disk and a 1 MB write, 209,715,200 + 1,048,576 exceeds
     * maxSize. targetSize becomes 209,715,200 * 0.9 - 1,048,576 = 187,695,104. The oldest files
     * are deleted until dirSize falls below that.
     */
    private void ensureSpace(int targetLength) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long dirSize = 0;
        for (File file : files) {
            if (file != null && file.exists()) {
                dirSize += file.length();
            }
        }
        if (dirSize + targetLength <= maxSize) {
            return;
        }
        List<FileEntry> temp = FileEntry.fromFiles(files);
        Collections.sort(temp, LAST_MODIFIED_COMPARATOR);
        float targetSize = maxSize * trimRatio - targetLength;
        for (FileEntry entry : temp) {
            File file = entry.file;
            if (!file.exists()) {
                continue;
            }
            if (file.lastModified() != entry.lastModified) {
                //可能在排序之后发生了变更
                continue;
            }
            // Length is read before deletion so dirSize can be reduced by the bytes actually
            // freed.
            long fileLength = file.length();
            file.delete();
            keys.remove(fileNameToKey(file.getName()));
            Logger.d(TAG, "pure: file = " + file.getName());
            dirSize -= fileLength;
            if (dirSize < targetSize) {
                break;
            }
        }
    }

    /**
     * Copies in 4 KB chunks until read returns -1; neither stream is closed here, callers do that
     * in finally.
     */
    private void copyStream(OutputStream out, InputStream in) throws IOException {
        byte[] buffer = new byte[4096];
        int size;
        while ((size = in.read(buffer)) != -1) {
            out.write(buffer, 0, size);
        }
    }

    /**
     * Returns null when the file is absent or any read error occurs; errors are logged, not
     * thrown.
     */
    @Override
    public byte[] get(String key) {
        byte[] bytes = null;
        InputStream in = null;
        OutputStream out = null;
        Lock lock = getLock(key);
        try {
            lock.lock();
            File file = getFile(key);
            if (!file.exists()) {
                return null;
            }
            in = new FileInputStream(file);
            out = new ByteArrayOutputStream();
            copyStream(out, in);
            Logger.d(TAG, "get file cache success: key = " + key + ", fileName = " + file.getName());
            bytes = ((ByteArrayOutputStream) out).toByteArray();
        } catch (Throwable t) {
            Logger.e(TAG, "get file cache failed: key = " + key, t);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            lock.unlock();
        }
        return bytes;
    }

    /**
     * Reflects only the key set, which put, remove and trimming update. It can be stale until the
     * startup scan completes.
     */
    public boolean contains(String key) {
        return keys.contains(key);
    }

    /**
     * The key is dropped from the set whether or not File.delete succeeded.
     */
    public void remove(String key) {
        Lock lock = getLock(key);
        try {
            lock.lock();
            File file = getFile(key);
            file.delete();
            keys.remove(key);
            Logger.d(TAG, "remove file cache success: key = " + key + ", fileName = " + file.getName());
        } catch (Throwable t) {
            Logger.e(TAG, "remove file cache failed: key = " + key, t);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Creates the directory lazily on first access. A null key gives a null file name, which is
     * rejected with FileNotFoundException; put and get catch and log it.
     */
    private File getFile(String key) throws FileNotFoundException {
        String fileName = keyToFileName(key);
        if (TextUtils.isEmpty(fileName)) {
            throw new FileNotFoundException();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }

    /**
     * Uses the default charset for key bytes; fileNameToKey must decode with the same charset for
     * keys to round-trip.
     */
    private String keyToFileName(String key) {
        if (key == null) {
            return null;
        }
        return StringUtil.toHex(key.getBytes());
    }

    private String fileNameToKey(String fileName) {
        if (fileName == null) {
            return null;
        }
        byte[] bytes = StringUtil.fromHex(fileName);
        return new String(bytes);
    }

    private void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Logger.e(TAG, "close: ", e);
        }
    }

    /**
     * Snapshots lastModified so sort keys stay fixed during sorting and later changes to the file
     * can be detected.
     */
    static class FileEntry {
        File file;
        long lastModified;

        public FileEntry(File file) {
            this.file = file;
            this.lastModified = file.lastModified();
        }

        /**
         * Returns null for a null array and skips null elements.
         */
        public static List<FileEntry> fromFiles(File[] files) {
            if (files == null) {
                return null;
            }
            List<FileEntry> temp = new ArrayList<>(files.length);
            for (File file : files) {
                if (file != null) {
                    temp.add(new FileEntry(file));
                }
            }
            return temp;
        }
    }
}
