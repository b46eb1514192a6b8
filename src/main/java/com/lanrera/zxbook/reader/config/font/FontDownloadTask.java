/*
 * Receives a downloader's callbacks for one font and relays them to FontManager2 on the main
 * thread. Progress is kept in a field for polling and also posted to the manager. On completion
 * the file's MD5 is compared with the expected one. A match renames the file to the target and
 * tells the manager the font loaded; a mismatch is treated as a download error, which posts
 * notifyError.
 */
package com.lanrera.zxbook.reader.config.font;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrera.android.downloader.Listener;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.Md5Util;

import java.io.File;

public class FontDownloadTask implements Listener {
    private File targetFile;
    private String expectedMd5;
    private String fontKey;
    private int progress;

    /**
     * Bound to the main looper, so every manager notification runs on the main thread, whichever
     * thread the downloader calls back on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    FontDownloadTask(String fontKey, String expectedMd5, File targetFile) {
        this.fontKey = fontKey;
        this.expectedMd5 = expectedMd5;
        this.targetFile = targetFile;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void onDownloadStart() {
    }

    @Override
    public void onDownloadProgress(final int progress) {
        // Stored before posting, so getProgress already returns the new value before the posted
        // notification has run.
        this.progress = progress;
        handler.post(new Runnable() {
            @Override
            public void run() {
                FontManager2.getInstance().notifyProgress(fontKey, progress);
            }
        });
    }

    @Override
    public void onDownloadComplete(String filePath) {
        // 校验md5
        File downloadFile = new File(filePath);
        String md5 = Md5Util.md5(downloadFile);
        if (TextUtils.equals(md5, expectedMd5)) {
            // md5校验通过
            downloadFile.renameTo(targetFile);
            // 通知字体已加载
            handler.post(new Runnable() {
                @Override
                public void run() {
                    FontManager2.getInstance().notifyFontLoaded(fontKey, targetFile);
                }
            });
        } else {
            Logger.e("onDownloadComplete: md5 error, md5 = " + md5 + ", mMd5 = " + expectedMd5);
            // A checksum mismatch takes the same path as a download error. The manager then drops
            // the task, so a later downloadFont for this key starts over.
            onDownloadError();
        }
    }

    @Override
    public void onDownloadPause() {
    }

    @Override
    public void onDownloadCancel() {
    }

    @Override
    public void onDownloadError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FontManager2.getInstance().notifyError(fontKey);
            }
        });
    }
}
