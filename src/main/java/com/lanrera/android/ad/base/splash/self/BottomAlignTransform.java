/*
 * Glide bitmap transformation that scales an image to cover the requested output size. It centres
 * the image horizontally but pins its bottom edge, so any vertical overflow is cropped from the
 * top. All instances share one fixed cache key string.
 */
package com.lanrera.android.ad.base.splash.self;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class BottomAlignTransform extends BitmapTransformation {

    private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return transformBitmap(pool, toTransform, outWidth, outHeight);
    }

    private Bitmap transformBitmap(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int bitWidth = toTransform.getWidth();
        int bitHeight = toTransform.getHeight();
        if (bitWidth == outWidth && bitHeight == outHeight) {
            return toTransform;
        }
        float scaleFactor, dy = 0, dx = 0;
        // Compares aspect ratios by cross-multiplying. For a 2000x1000 image into 500x800, 1600000
        // > 500000, so the image is wider: it scales by height to 0.8, its width becomes 1600, and
        // dx = (500 - 1600) * 0.5 = -550, which centres it.
        if (bitWidth * outHeight > outWidth * bitHeight) {
            scaleFactor = (float) outHeight / (float) bitHeight;
            dx = (outWidth - bitWidth * scaleFactor) * 0.5f;
        } else {
            // Otherwise the image scales by width and shifts up by the whole overflow: a 1000x2000
            // image into 500x800 scales by 0.5 to a height of 1000, so dy = 800 - 1000 = -200, the
            // top 200 rows are cut and the bottoms line up.
            scaleFactor = (float) outWidth / (float) bitWidth;
            dy = (outHeight - bitHeight * scaleFactor);
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scaleFactor, scaleFactor);
        matrix.postTranslate(dx, dy);
        // Uses ARGB_8888 when the source reports no config.
        Bitmap result = pool.get(outWidth, outHeight,
                toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
        TransformationUtils.setAlpha(toTransform, result);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(toTransform, matrix, mPaint);
        return result;
    }

    @Override
    public int hashCode() {
        return "GlideFixBottomTransform".hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Equality holds only for the same instance, while hashCode and the disk cache key use the
        // same fixed string for every instance.
        if (o instanceof BottomAlignTransform) {
            BottomAlignTransform other = (BottomAlignTransform) o;
            return other == this;

        } else {
            return false;
        }
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update("GlideFixBottomTransform".getBytes());
    }

}
