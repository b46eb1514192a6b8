/*
 * Static helpers over java.io and the content resolver. Reads and writes use IOUtil for copying
 * and closing, and writes first make their file through createFile. The two URI methods turn file
 * and content URIs into filesystem paths. Failures come back as null or false rather than as
 * exceptions, except from getInputStream.
 */
package com.lanrera.android.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * File reading and writing, and paths behind content URIs.
 */
public class FileUtil {

    /**
     * The whole file as UTF-8 text; null when it can't be read.
     */
    public static String readFileContent(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOUtil.copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            IOUtil.close(in);
        }
    }

    public static InputStream getInputStream(String path) throws FileNotFoundException {
        // The caller owns the stream and must close it.
        return new FileInputStream(path);
    }

    /**
     * Writes bytes to path, making its directory first; false on failure.
     */
    public static boolean bytes2File(String path, byte[] bytes) {
        FileOutputStream out = null;
        try {
            File file = createFile(path);
            if (file == null) {
                return false;
            }
            // Opening without append truncates a file that already holds data, so the bytes
            // replace its contents.
            out = new FileOutputStream(file);
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IOUtil.close(out);
        }
    }

    /**
     * Makes the directory and its parents when missing.
     */
    public static boolean initDirectory(String path) {
        File dir = new File(path);
        // Also true when the directory was already there. False when a plain file holds the path
        // or creation fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Creates the file (and its directory) when missing; null when it can't.
     */
    public static File createFile(String path) {
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // The result of mkdirs is not checked. If the directory is still missing,
                // createNewFile throws and null comes back.
                parent.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            // An existing file is returned as it is, with its contents kept.
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A file of that name in the app's cache directory, created when missing.
     */
    public static File createRuntimeCacheFile(Context context, String fileName) {
        return createFile(new File(context.getCacheDir(), fileName).getPath());
    }

    /**
     * Deletes what the folder holds and keeps the folder.
     */
    public static void clearFolder(File folder) {
        IOUtil.clear(folder);
    }

    /**
     * The file path of a file:// URI, or the one the media store holds for a content:// URI;
     * null otherwise.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Only the DATA column is requested, and only the first row is read.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // A provider may throw, for example when it doesn't offer DATA or refuses access; that
            // also ends in null.
            return null;
        } finally {
            // Cursor is Closeable, so IOUtil.close frees it on every path, including the early
            // return above.
            IOUtil.close(cursor);
        }
        return null;
    }

    /**
     * A FileProvider URI names a root and a path under it: the path is looked up under shared
     * storage; null when no such file is there.
     */
    public static String getFileProviderPathFromUri(Context context, Uri uri) {
        if (uri == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            return null;
        }
        String relative = TextUtils.join("/", segments.subList(1, segments.size()));
        File file = new File(Environment.getExternalStorageDirectory(), relative);
        // Only an existing file counts. The path is always looked up under
        // Environment.getExternalStorageDirectory(), whatever root the URI named.
        return file.exists() ? file.getPath() : null;
    }
}
