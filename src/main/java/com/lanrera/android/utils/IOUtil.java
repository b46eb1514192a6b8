/*
 * Static stream and file helpers; delete and clear call each other to remove a directory tree
 * depth-first.
 */
package com.lanrera.android.utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream and file helpers that never throw on cleanup.
 */
public class IOUtil {

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Reads until end of stream and closes neither stream. The answer is the byte count; for
     * example, 20000 bytes arrive in chunks of at most 8192 and 20000 is returned.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
            total += count;
        }
        return total;
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            // False for null or a missing file.
            return false;
        }
        if (file.isDirectory()) {
            // A directory must be emptied before File.delete can remove it.
            clear(file);
        }
        return file.delete();
    }

    public static void deleteSafely(File file) {
        try {
            // Also catches runtime exceptions, such as SecurityException, that delete may raise.
            delete(file);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Empties a directory and keeps it.
     */
    public static void clear(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        // listFiles is null for a non-directory or on an I/O error, so those cases do nothing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            delete(file);
        }
    }
}
