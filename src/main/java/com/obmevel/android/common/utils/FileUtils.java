/*
 * Reads and writes whole files, and creates or deletes files and directory trees. Writers first
 * call ensureFile so the parent directories and the file exist. They then copy through a 4096-byte
 * buffer and return the byte count. Deleters report success as a boolean instead of throwing.
 */
package com.obmevel.android.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtils {

    public static byte[] read(String filePath) throws Exception {
        return read(new File(filePath));
    }

    /**
     * Reads the whole file into memory; a missing file makes the FileInputStream constructor throw
     * FileNotFoundException.
     */
    public static byte[] read(File file) throws Exception {
        ByteArrayOutputStream fos = new ByteArrayOutputStream();
        InputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int length = 0;
            while (-1 != (length = fis.read(buffer))) {
                if (length > 0) {
                    fos.write(buffer, 0, length);
                }
            }
            return fos.toByteArray();
        } finally {
            IoUtils.close(fos, fis);
        }
    }

    public static long write(String filePath, InputStream is) throws Exception {
        return write(new File(filePath), is);
    }

    /**
     * The caller keeps ownership of is: it is read to its end but not closed here.
     */
    public static long write(File file, InputStream is) throws Exception {
        ensureFile(file);
        return writeToFile(file, is);
    }

    private static long writeToFile(File file, InputStream is) throws Exception {
        FileOutputStream fos = null;
        try {
            byte[] buffer = new byte[4096];
            // FileOutputStream opens without append, so any existing content is truncated before
            // copying.
            fos = new FileOutputStream(file);
            int length = 0;
            long totalLength = 0;
            while (-1 != (length = is.read(buffer))) {
                if (length > 0) {
                    fos.write(buffer, 0, length);
                    totalLength += length;
                }
            }
            fos.flush();
            return totalLength;
        } finally {
            IoUtils.close(fos);
        }
    }

    public static long write(String filePath, byte[] data) throws Exception {
        return write(new File(filePath), data);
    }

    /**
     * When ObjUtils.empty reports data empty, the file is still created if missing. An existing
     * file then keeps its old content, and 0 is returned.
     */
    public static long write(File file, byte[] data) throws Exception {
        ensureFile(file);
        long totalLength = 0;
        if (!ObjUtils.empty(data)) {
            totalLength = writeToFile(file, data);
        }
        return totalLength;
    }

    private static long writeToFile(File file, byte[] data) throws Exception {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(data);
            fos.flush();
            return data.length;
        } finally {
            IoUtils.close(fos, null);
        }
    }

    /**
     * The file needs a parent in its path, because getParentFile is used without a null check. The
     * final exists check turns a failed creation into an exception.
     */
    private static void ensureFile(File file) throws Exception {
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        if (!file.exists()) {
            throw new Exception("create file(" + file.toString() + ") failed");
        }
    }

    public static File create(String filePath, boolean cleanup) {
        return create(new File(filePath), cleanup);
    }

    /**
     * With cleanup true, an existing file is deleted first, so an empty file is returned. Null
     * comes back only when createNewFile throws; the results of mkdirs and delete are ignored.
     */
    public static File create(File file, boolean cleanup) {
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (cleanup && file.exists()) {
            file.delete();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                file = null;
            }
        }
        return file;
    }

    public static File createDir(String dirPath) {
        return createDir(new File(dirPath));
    }

    /**
     * A plain file at the path is removed so a directory can take its place. A null result means
     * mkdirs failed.
     */
    public static File createDir(File dir) {
        if (dir.exists() && !dir.isDirectory()) {
            deleteFile(dir);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    public static boolean deleteFile(String filePath) {
        try {
            return deleteFile(new File(filePath));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A missing file counts as deleted and returns true.
     */
    public static boolean deleteFile(File file) {
        try {
            if (file.exists()) {
                return file.delete();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean deleteDir(String dirPath) {
        try {
            return deleteDir(new File(dirPath));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes children depth first, because File.delete only removes empty directories. Results
     * for the children are ignored, so a false return for dir can mean something inside could not
     * be removed.
     */
    public static boolean deleteDir(File dir) {
        if (!dir.exists()) {
            return true;
        }

        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    deleteDir(new File(dir, children[i]));
                }
            }
            return dir.delete();
        } else {
            return dir.delete();
        }
    }
}
