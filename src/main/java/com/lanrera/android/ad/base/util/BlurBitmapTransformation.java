/*
 * A Glide bitmap transformation that shrinks the source by a sampling factor and then blurs it.
 * Equality, hash code and disk cache key all derive from radius and sampling, so Glide caches
 * results made with differing settings separately.
 */
package com.lanrera.android.ad.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

import jp.wasabeef.glide.transformations.BitmapTransformation;
import jp.wasabeef.glide.transformations.internal.FastBlur;

/**
 * 模糊效果处理
 */
public class BlurBitmapTransformation extends BitmapTransformation {

    /**
     * A factor of 1 keeps full size.
     */
    private static int DEFAULT_DOWN_SAMPLING = 1;

    private static final String ID = "BlurBitmapTransformation.1";
    private static final int VERSION = 1;

    /**
     * Default radius when none is given.
     */
    private static int MAX_RADIUS = 25;

    private int radius;
    private int sampling;

    public BlurBitmapTransformation() {
        this(MAX_RADIUS, DEFAULT_DOWN_SAMPLING);
    }

    public BlurBitmapTransformation(int radius) {
        this(radius, DEFAULT_DOWN_SAMPLING);
    }

    public BlurBitmapTransformation(int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    protected Bitmap transform(Context context, BitmapPool pool,
                               Bitmap toTransform, int outWidth, int outHeight) {
        // Target size is divided by sampling and floored at 1, e.g. 300x200 with sampling 4 gives
        // 75x50, and a 2-pixel width with sampling 4 still gives 1 rather than 0; RGB_565 carries
        // no alpha channel.
        Bitmap bitmap = pool.get(Math.max(1, outWidth / sampling), Math.max(1, outHeight / sampling),
                Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        // Drawing is scaled down by the sampling factor, and the output bitmap is shrunk by the
        // same factor so the shrunk image covers it.
        canvas.scale(1 / (float) sampling, 1 / (float) sampling);
        Paint paint = new Paint();
        // Filtering smooths the downscaled drawing instead of picking nearest pixels.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);

        // The blur runs on the small pooled bitmap, so a larger sampling factor means fewer pixels
        // to process.
        return FastBlur.blur(bitmap, radius, true);
    }

    @Override
    public String toString() {
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BlurBitmapTransformation) {
            BlurBitmapTransformation other = (BlurBitmapTransformation) o;
            // Two instances are equal only when both radius and sampling match, which lets Glide
            // reuse cached results.
            return other.radius == radius && other.sampling == sampling;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects hash alike; radius 25 with sampling
        // 1 adds 25010 to the ID hash.
        return ID.hashCode() + radius * 1000 + sampling * 10;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The cache key bytes are the ID followed by radius and sampling as text.
        messageDigest.update((ID + radius + sampling).getBytes(CHARSET));
    }
}
