/*
 * Finds book files on every mounted storage volume. loadStorages lists the volumes through
 * reflective StorageManager calls, and scanBooks walks each volume with scanDirectory. The walk
 * appends the absolute paths of files that pass the depth, size, extension and log-name filters to
 * a list the caller supplies. bookExtensions is shared within the package, and the import screen
 * uses it to check picked files too.
 */
package com.lanrera.zxbook.local;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileScanner {
    private static final String TAG = "FileScanner";
    /**
     * Lower-case extensions without the dot; scanDirectory lower-cases each file's extension
     * before comparing it.
     */
    static final List<String> bookExtensions = Arrays.asList("txt", "epub", "fb2", "rtf", "mobi", "prc", "azw", "azw3");
    private final Object volumeLock = new Object();
    private final Object scanLock = new Object();

    /**
     * Uses reflection on StorageManager for getVolumeList, getPath, isRemovable and
     * getVolumeState. A volume is kept only if its path is an existing directory that is readable
     * or writable and its state is mounted. Any of the four reflective exceptions caught below
     * ends the loop, and the volumes gathered so far are still returned.
     */
    private List<StorageVolume> loadStorages() {
        Method isRemovable;
        Context context = AppUtils.getContext();
        List<StorageVolume> storageVolumes = new ArrayList<>();
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
            getVolumeList.setAccessible(true);
            Object[] volumes = (Object[]) getVolumeList.invoke(storageManager);
            if (volumes != null) {
                for (Object obj : volumes) {
                    String volumePath = (String) obj.getClass().getMethod("getPath").invoke(obj);
                    StorageVolume mountPoint = new StorageVolume(volumePath);
                    File dir = new File(mountPoint.path);
                    if (dir.exists() && dir.isDirectory() && (dir.canWrite() || dir.canRead())) {
                        isRemovable = obj.getClass().getMethod("isRemovable");

                        try {
                            // A failure here only logs. state then stays null, so isMounted() is
                            // false and the volume is skipped.
                            mountPoint.state = (String) StorageManager.class.getMethod("getVolumeState", String.class).invoke(storageManager, mountPoint.path);
                        } catch (Exception e) {
                            Logger.e(TAG, "", e);
                        }
                        if (mountPoint.isMounted()) {
                            mountPoint.removable = (Boolean) isRemovable.invoke(obj);
                            storageVolumes.add(mountPoint);
                        }
                    }
                }
            }
        } catch (NoSuchMethodException e) {
            Logger.e(TAG, "", e);
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, "", e);
        } catch (IllegalAccessException e) {
            Logger.e(TAG, "", e);
        } catch (InvocationTargetException e) {
            Logger.e(TAG, "", e);
        }
        ((ArrayList) storageVolumes).trimToSize();
        Logger.i(TAG, "loadStorages: end");
        return storageVolumes;
    }

    /**
     * The match is case-sensitive substring matching, which is why both "log" and "Log" are
     * listed. A name like "catalog.txt" also matches "log" and is treated as a log file.
     */
    boolean isLogFile(String fileName) {
        if (fileName.contains("debug") ||
                fileName.contains("log") ||
                fileName.contains("json") ||
                fileName.contains("config") ||
                fileName.contains("dump-networking") ||
                fileName.contains("Log") ||
                fileName.contains("crash")) {
            return true;
        }
        return false;
    }

    /**
     * Counts the elements of split("/"), including the empty one before a leading slash. For
     * example, "/storage/emulated/0" gives 4, and null or empty gives -1.
     */
    int countPathDepth(String dirPath) {
        if (dirPath == null || TextUtils.isEmpty(dirPath)) {
            return -1;
        }
        return dirPath.split("/").length;
    }

    /**
     * depth starts at the root path's element count and rises by one for each listing. Once it
     * reaches 10, subdirectories are skipped, so the limit is counted from the filesystem root and
     * not from the volume. For a 4-element root, files up to five directories below it are found.
     * A listing that returns null adds nothing.
     */
    void scanDirectory(String dirPath, List<String> collector, int depth) {
        File[] files = new File(dirPath).listFiles();
        depth++;
        if (files != null) {
            for (File file : files) {
                if (!file.isHidden() && file.canRead()) {
                    String path = file.getAbsolutePath();
                    String fileName = file.getName();

                    if (file.isDirectory()) {
                        if (fileName.contains("iReader")
                                || fileName.contains("DuoKan")
                                || fileName.contains("appANR_")
                                || fileName.contains("AlphaTravel_")
                                || depth >= 10) {
                            continue;
                        }
                        scanDirectory(path, collector, depth);
                    } else {
                        // Files under 20 KiB are never collected.
                        if (file.length() < 20 * 1024) {
                            continue;
                        }
                        // With no dot in the name, lastIndexOf returns -1 and the whole
                        // lower-cased name is compared as the extension.
                        String ext = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
                        if (!bookExtensions.contains(ext)) {
                            continue;
                        }
                        // Only .txt files go through the log-name filter; other book formats are
                        // kept whatever their name.
                        if ((ext.equals("txt") && isLogFile(fileName)) || TextUtils.isEmpty(path)) {
                            continue;
                        }
                        collector.add(path);
                    }
                }
            }
        }
    }

    /**
     * Appends to the given list without clearing it. Volumes are scanned in the order loadStorages
     * returns them.
     */
    public void scanBooks(List<String> paths) {
        for (StorageVolume storage : loadStorages()) {
            Logger.i(TAG, "scan: path: " + storage.path);
            scanDirectory(storage.path, paths, countPathDepth(storage.path));
            Logger.i(TAG, "scan: path: " + storage.path + " finish!");
        }
    }

    public static class StorageVolume {
        public String state;
        public boolean removable;
        public String path;

        public StorageVolume(String path) {
            this.path = path;
        }

        /**
         * A null state from a failed query compares unequal to MEDIA_MOUNTED and counts as not
         * mounted.
         */
        public boolean isMounted() {
            return Environment.MEDIA_MOUNTED.equals(state);
        }

    }

}
