/*
 * Keeps one encrypted string per key in three places: the app's SharedPreferences under the key
 * plus _v2, a file named by the key two levels above the external cache dir, and a same-named file
 * in a zhaoxi folder at the external storage root. get reads these in that order, returns the
 * first non-empty value, and copies it, re-encrypted, into the other two places. put writes all
 * three, or only preferences when write permission is missing. Values pass through CipherUtil
 * before storage and after reading.
 */
package com.lanrera.android.utils.device;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.lanrera.android.cipher.CipherUtil;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.FileUtil;
import com.lanrera.android.utils.IOUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 多层缓存（sp、Android/data 目录、zhaoxi 目录），每次读取会从上一层缓存重新刷到下一层。
 */
public class LayerCacheUtil {
    private static final String TAG = "zxk";
    public static final String DIR_ZX = "zhaoxi";

    /**
     * Only a log threshold: content of 256 bytes or more is still written in full, with an error
     * logged.
     */
    private static final int STORAGE_SIZE = 256;
    /**
     * Appended to every key before it reaches SharedPreferences, e.g. zdid1 becomes zdid1_v2.
     */
    private static final String SP_SUFFIX = "_v2";
    private static final String KEY_ZX_UDID = "zx_udid";

    /**
     * Treats null and an empty string alike as missing, so an empty layer never ends the lookup.
     */
    private static boolean checkContent(String content) {
        return content != null && content.length() > 0;
    }

    public static String get(Context context, String key) {
        return get(context, key, "");
    }

    /**
     * ignoreStr is a regular expression removed from values found in the file layers; a value from
     * preferences is returned without this removal. Returns null when no layer holds non-empty
     * content, or when preferences are empty and read permission is missing.
     */
    public static String get(Context context, String key, String ignoreStr) {
        // Checked once per call: write permission gates the copies into files, read permission
        // gates the file layers.
        boolean writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean readPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        // Either path is null when there is no external cache dir; the file readers and writers
        // then skip it.
        File contentFileInData = getContentFileInData(context, key);
        File contentFileInZxDir = getContentFileInZxDir(contentFileInData, key);

        /*
         * 从各层缓存读取内容。
         * 如果sp存在，则直接使用sp里的缓存，sp缓存方式为“key”+“_v2”作为key，对value做加密。
         * 每次读取会把上一层的缓存内容同步到下一层中。存储顺序：SharePreference、(外部存储)/Android/data/(key)、(外部存储)/zhaoxi/(key)
         * */

        String content = getContentFromSp(context, writePermission, contentFileInData, contentFileInZxDir, key);
        // Reached only when preferences held nothing usable; without read permission both file
        // layers are skipped.
        if (content == null && readPermission) {
            // 从 Android/data 目录读取
            content = getContentFromData(context, writePermission, contentFileInData, contentFileInZxDir, key);
            if (content != null) {
                return content.replaceAll(ignoreStr, "");
            }

            // 从 zhaoxi 目录读取
            content = getContentFromZxDir(context, writePermission, contentFileInData, contentFileInZxDir, key);
            if (content != null) {
                return content.replaceAll(ignoreStr, "");
            }
        }

        // At this point content is either the preferences value or null.
        return content;
    }

    /**
     * With the usual cache path <storage>/Android/data/<package>/cache, two parents up is
     * <storage>/Android/data, so the file is <storage>/Android/data/<key>, outside the package
     * folder.
     */
    private static File getContentFileInData(Context context, String key) {
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir == null) {
            return null;
        }
        File dataPackageDir = externalCacheDir.getParentFile().getParentFile();
        return new File(dataPackageDir, key);
    }

    private static File getContentFileInZxDir(File contentFileInData, String key) {
        if (contentFileInData == null) {
            return null;
        }
        // Three parents up from Android/data/<key> is the storage root, giving
        // <storage>/zhaoxi/<key>.
        File extStoreDir = contentFileInData.getParentFile().getParentFile().getParentFile();
        File zxExtDir = new File(extStoreDir, DIR_ZX);
        return new File(zxExtDir, key);
    }

    /**
     * On success the value goes into preferences and, with write permission, into file2; file1
     * itself is not rewritten.
     */
    private static String getContentFromData(Context context, boolean writePermission, File file1, File file2, String key) {
        String content = getContentFromFile(file1);
        Logger.d(TAG, "getContentInternal: file: " + file1 + ", content: " + content);
        content = checkContent(content) ? content : null;
        if (content != null) {
            String contentSecret = CipherUtil.encryptSafe(content);
            saveContentSp(context, key, contentSecret);
            if (writePermission) {
                saveContent2File(file2, contentSecret);
            }
        }
        return content;
    }

    /**
     * Returns the decrypted value with every hyphen removed, or null when the file is absent or
     * unreadable, or when reading or decrypting yields null.
     */
    private static String getContentFromFile(File file) {
        String content;
        if (file != null && file.exists() && file.canRead()) {
            content = FileUtil.readFileContent(file.getPath());
            if (content == null) {
                return null;
            }
            try {
                content = CipherUtil.decryptSafe(content);
                if (content == null) {
                    return null;
                }
                content = content.replaceAll("-", "");
            } catch (Exception e) {
                // If decryption throws, the exception is only logged and the file text is returned
                // as read.
                Logger.e(TAG, "getContentFromFile: ", e);
            }
        } else {
            return null;
        }
        return content;
    }

    private static String getContentFromSp(Context context, String key) {
        // Same package-named preferences file that UdidManager uses for session_udid; values are
        // ciphertext under the versioned key.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String content = prefs.getString(getVersionKey(key), null);
        return CipherUtil.decryptSafe(content);
    }

    /**
     * Preferences are the top layer: a non-empty value is re-encrypted and, with write permission,
     * written to both files, refreshing them on every read.
     */
    private static String getContentFromSp(Context context, boolean writePermission, File file1, File file2, String key) {
        String nContent = getContentFromSp(context, key);
        Logger.d(TAG, "getContentInternal: sp: " + nContent);
        if (checkContent(nContent)) {
            String contentSecret = CipherUtil.encryptSafe(nContent);
            if (writePermission) {
                saveContent2File(file1, contentSecret);
                saveContent2File(file2, contentSecret);
            }
            return nContent;
        }

        return null;
    }

    /**
     * Last layer: a non-empty zhaoxi value is copied into preferences and, with write permission,
     * into the Android/data file.
     */
    private static String getContentFromZxDir(Context context, boolean writePermission, File file1, File file2, String key) {
        String content = getContentFromFile(file2);
        Logger.d(TAG, "getContentInternal: file2: " + file2 + ", content2: " + content);
        if (checkContent(content)) {
            String contentSecret = CipherUtil.encryptSafe(content);
            saveContentSp(context, key, contentSecret);
            if (writePermission) {
                saveContent2File(file1, contentSecret);
            }
            return content;
        }
        return null;
    }

    private static String getVersionKey(String key) {
        return key + SP_SUFFIX;
    }

    public static void put(Context context, String key, String content) {
        put(context, key, content, "");
    }

    /**
     * Returns false when write permission is missing; then only SharedPreferences is written and
     * the files are left untouched. ignoreStr is not used while writing.
     */
    public static boolean put(Context context, String key, String content, String ignoreStr) {
        boolean writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        // Encrypted once; the same ciphertext goes to every layer.
        String contentSecret = CipherUtil.encryptSafe(content);
        if (!writePermission) {
            saveContentSp(context, key, contentSecret);
            return false;
        }

        // Files are written before preferences; with no external cache dir both file writes are
        // no-ops, yet true is still returned.
        File contentFileInData = getContentFileInData(context, key);
        saveContent2File(contentFileInData, contentSecret);
        File contentFileInZxDir = getContentFileInZxDir(contentFileInData, key);
        saveContent2File(contentFileInZxDir, contentSecret);
        saveContentSp(context, key, contentSecret);
        return true;
    }

    /**
     * Creates missing parent folders, such as zhaoxi on first write, then overwrites the file with
     * the string's bytes in the default charset; I/O errors are logged and swallowed, so callers
     * can't tell whether the write happened.
     */
    private static void saveContent2File(File data, String content) {
        if (data == null) {
            return;
        }

        File parentDir = data.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }

        FileOutputStream fos = null;
        byte[] byteArray = content.getBytes();
        try {
            fos = new FileOutputStream(data);
            if (byteArray.length >= STORAGE_SIZE) {
                Logger.e(TAG, "getContentFromFile: file size too large!!!");
            }
            fos.write(byteArray);
            fos.flush();
        } catch (FileNotFoundException e) {
            Logger.e(TAG, "saveContent2File: ", e);
        } catch (IOException e) {
            Logger.e(TAG, "saveContent2File: ", e);
        } finally {
            // Closed in finally so a failed write doesn't leave the stream open.
            IOUtil.close(fos);
        }
    }

    private static void saveContentSp(Context context, String key, String contentSecret) {
        SharedPreferences spPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spPref.edit();
        editor.putString(getVersionKey(key), contentSecret);
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // later get in this process sees the value.
        editor.apply();
    }
}
