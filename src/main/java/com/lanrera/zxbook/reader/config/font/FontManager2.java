/*
 * Keeps the app's loaded fonts in memory and downloads new ones, through one shared instance.
 * loadFonts picks a fonts folder under the app's external files directory and turns each file
 * there into a FontInfo keyed by file name. downloadFont saves a font in that folder under its
 * MD5, with one FontDownloadTask per font key. Tasks report back through notifyProgress,
 * notifyFontLoaded and notifyError, which forward to the listeners registered for that key;
 * loading and error also drop the task. Downloaded fonts therefore sit in fonts under their MD5,
 * their file name, not under the font key used for listeners.
 */
package com.lanrera.zxbook.reader.config.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.lanrera.android.downloader.Downloader;
import com.lanrera.android.downloader.OkHttpEngine;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.Md5Util;
import com.lanrera.network.ApiServiceFactory;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

public class FontManager2 {
    private static final FontManager2 instance = new FontManager2();

    public static FontManager2 getInstance() {
        return instance;
    }

    private FontManager2() {
    }

    /**
     * Null until loadFonts picks the folder; it also serves as the already-loaded flag, and
     * downloadFont builds its file paths inside it.
     */
    private File fontDir;
    /**
     * Keyed by file name; getFont returns null for a key that was never added.
     */
    private Map<String, FontInfo> fonts = new HashMap<>();
    /**
     * Built on the first downloadFont call and reused after that.
     */
    private Downloader downloader;
    /**
     * Listener sets per font key; a HashSet keeps one entry per listener, however often the same
     * listener is added.
     */
    private Map<String, Set<FontLoadListener>> listeners = new HashMap<>();
    /**
     * At most one pending task per font key; an entry here is what isDownloading and the duplicate
     * check in downloadFont test.
     */
    private Map<String, FontDownloadTask> downloadTasks = new HashMap<>();

    public void loadFonts() {
        if (fontDir != null) {
            return;
        }

        File externalFilesDir = AppUtils.getContext().getExternalFilesDir(null);
        if (externalFilesDir == null) {
            Logger.e("FontManager", "externalFilesDir == null");
            return;
        }
        // fontDir is assigned before mkdirs runs, so if mkdirs fails the field stays set and later
        // calls stop at the guard above without scanning.
        fontDir = new File(externalFilesDir, "fonts");
        if (!fontDir.exists()) {
            boolean mkdirs = fontDir.mkdirs();
            if (!mkdirs) {
                return;
            }
        }

        // listFiles returns null on an I/O error or when the path is not a directory, and then no
        // font is added.
        File[] files = fontDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            addFontFromFile(file);
        }
    }


    private FontInfo addFontFromFile(File file) {
        try {
            // When createFromFile throws for a file it cannot read as a font, the catch turns that
            // into a logged null, so one bad file does not stop the scan.
            Typeface typeface = Typeface.createFromFile(file);
            String key = file.getName();
            FontInfo fontInfo = new FontInfo();
            fontInfo.setKey(key);
            fontInfo.setPath(file.getAbsolutePath());
            fontInfo.setTypeface(typeface);
            // A file with the same name replaces the earlier entry.
            fonts.put(key, fontInfo);
            Logger.d("FontManager", "addFontFromFile: font = " + fontInfo);
            return fontInfo;
        } catch (Exception e) {
            Logger.e("FontManager", "addFontFromFile", e);
        }
        return null;
    }

    public FontInfo getFont(String key) {
        return fonts.get(key);
    }

    public void downloadFont(String md5, String fontKey) {
        // The file is named by the expected MD5, so a matching file on disk means this exact font
        // is already present.
        final File file = new File(fontDir, md5);
        if (file.exists()) {
            // 校验md5
            if (TextUtils.equals(Md5Util.md5(file), md5)) {
                Logger.d("FontManager", "already exists: md5 = " + md5);
                return;
            } else {
                // A file whose content does not match is removed so the download can write a fresh
                // one.
                file.delete();
            }
        }
        final FontDownloadTask oldTask = downloadTasks.get(fontKey);
        // A second request for a key already in flight is ignored; the first task's callbacks
        // serve both requests.
        if (oldTask != null) {
            return;
        }
        final FontDownloadTask downloadTask = new FontDownloadTask(fontKey, md5, file);
        // Registered before start, so isDownloading and getDownloadProgress see the task from this
        // point on.
        downloadTasks.put(fontKey, downloadTask);
        if (downloader == null) {
            Context context = AppUtils.getContext();
            OkHttpClient downloadClient = ApiServiceFactory.getInstance().getDownloadClient();
            OkHttpEngine okHttpEngine = new OkHttpEngine(downloadClient);
            downloader = new Downloader.Builder(context).engine(okHttpEngine).build();
        }
        downloader.addListener(fontKey, downloadTask);
        // The font key is passed as the downloader's id for both the listener and the start call.
        downloader.start(fontKey);
    }

    public boolean isDownloading(String fontKey) {
        return downloadTasks.get(fontKey) != null;
    }

    public int getDownloadProgress(String fontKey) {
        FontDownloadTask task = downloadTasks.get(fontKey);
        // 0 when no task exists, which covers both never started and already finished or failed.
        return task != null ? task.getProgress() : 0;
    }

    public void addListener(String fontKey, FontLoadListener listener) {
        if (listener == null) {
            return;
        }
        Set<FontLoadListener> set = listeners.get(fontKey);
        if (set == null) {
            set = new HashSet<>();
            listeners.put(fontKey, set);
        }
        set.add(listener);
    }

    public void removeListener(String fontKey, FontLoadListener listener) {
        if (listener == null) {
            return;
        }
        Set<FontLoadListener> set = listeners.get(fontKey);
        if (set != null) {
            // A set left empty stays in the map.
            set.remove(listener);
        }
    }

    void notifyProgress(String fontKey, int progress) {
        Set<FontLoadListener> set = listeners.get(fontKey);
        if (set != null) {
            for (FontLoadListener listener : set) {
                listener.onFontProgress(fontKey, progress);
            }
        }
    }

    void notifyFontLoaded(String fontKey, File file) {
        // The task is removed first, so a listener that calls isDownloading from onFontLoaded sees
        // false.
        downloadTasks.remove(fontKey);
        // addFontFromFile returns null if the file cannot be read as a font, and that null is what
        // listeners receive.
        FontInfo fontInfo = addFontFromFile(file);
        Set<FontLoadListener> set = listeners.get(fontKey);
        if (set != null) {
            for (FontLoadListener listener : set) {
                listener.onFontLoaded(fontKey, fontInfo);
            }
        }
    }

    /**
     * The task is removed from downloadTasks here, so isDownloading is false and a later
     * downloadFont for this key starts a new download.
     */
    void notifyError(String fontKey) {
        downloadTasks.remove(fontKey);
        Set<FontLoadListener> set = listeners.get(fontKey);
        if (set != null) {
            for (FontLoadListener listener : set) {
                listener.onFontError(fontKey);
            }
        }
    }

}
