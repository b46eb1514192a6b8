/*
 * Glide transformation that redraws a bitmap with all four corners rounded by one radius, keeping
 * the input size. transform ignores the requested output size and passes the bitmap to
 * roundCorners, which paints it through a BitmapShader onto a pooled ARGB_8888 bitmap. The radius
 * is fixed at construction and written into the disk cache key.
 */
package com.lanrera.zxbook.base.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.DisplayMetrics;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class RoundCornerTransform extends BitmapTransformation {
    public float radius = 0.0f;

    /**
     * radius is in density-independent units, converted to pixels with the system display density;
     * for example 8 at density 3.0 gives 24 px.
     */
    public RoundCornerTransform(Context context, int radius) {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        this.radius = dm.density * radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        return roundCorners(pool, bitmap);
    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) {
            // Null input yields null rather than a pooled bitmap.
            return null;
        }

        Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
        // The shape covers the whole bitmap with no inset, so pixels outside the rounded corners
        // stay transparent.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Class name in Glide's CHARSET plus the pixel radius as 4 bytes, so the same radius on
        // devices with different densities gives different keys.
        messageDigest.update(RoundCornerTransform.class.getName().getBytes(CHARSET));
        messageDigest.update(ByteBuffer.allocate(4).putFloat(radius).array());
    }
}
