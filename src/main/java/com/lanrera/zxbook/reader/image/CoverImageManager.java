/*
 * Loads one book cover bitmap through Glide and caches it with its URL in a process-wide
 * singleton. loadCover blocks its caller until the bitmap is ready, getCover returns the cached
 * bitmap, and releaseCover hands it back to Glide.
 */
package com.lanrera.zxbook.reader.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

public class CoverImageManager {
    private static final String TAG = "CoverImageManager";
    private static final CoverImageManager sInstance = new CoverImageManager();
    /**
     * Volatile so a bitmap loaded on one thread is seen by getCover on others.
     */
    private volatile Bitmap cover;
    private volatile String coverUrl;
    private volatile FutureTarget<Bitmap> coverTarget;

    public static CoverImageManager getInstance() {
        return sInstance;
    }

    private CoverImageManager() {
    }

    public Bitmap getCover() {
        return cover;
    }

    /**
     * 加载书籍cover
     *
     * @param coverUrl 封面url
     */
    public synchronized void loadCover(String coverUrl) {
        // 防止重复加载封面
        if (TextUtils.equals(this.coverUrl, coverUrl) && cover != null) {
            return;
        }
        // The check above skips only when the URL matches and a bitmap is held, so a failed
        // earlier load of the same URL is tried again; the URL is recorded before loading.
        this.coverUrl = coverUrl;
        long startTime = SystemClock.elapsedRealtime();
        Context context = AppUtils.getContext();
        try {
            RequestOptions options = new RequestOptions().centerCrop();
            // The bitmap is requested center-cropped at the pixel sizes of these two dimensions.
            int width = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_132);
            int height = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_182);
            FutureTarget<Bitmap> futureTarget =
                    Glide.with(context).asBitmap().load(coverUrl)
                            .apply(options)
                            .submit(width, height);
            coverTarget = futureTarget;
            // Blocks the calling thread until Glide delivers the bitmap or fails.
            cover = futureTarget.get();
        } catch (Exception e) {
            Logger.e(TAG, "loadBitmap error", e);
            // On failure the cover is cleared, so getCover returns null while coverUrl still names
            // the failed URL.
            cover = null;
        } finally {
            Logger.d(TAG, "loadBitmap: time = " + (SystemClock.elapsedRealtime() - startTime));
        }
    }

    /**
     * 释放cover
     */
    public void releaseCover() {
        if (cover != null) {
            // After release the bitmap goes back to Glide; anyone still holding the reference from
            // getCover must stop using it.
            FutureTarget<Bitmap> target = coverTarget;
            // Fields are cleared before Glide.clear, so getCover stops returning the bitmap being
            // released.
            coverTarget = null;
            cover = null;
            if (target != null) {
                Glide.with(AppUtils.getContext()).clear(target);
            }
        }
    }

}
