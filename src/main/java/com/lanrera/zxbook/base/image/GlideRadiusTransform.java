/*
 * Glide bitmap transformation that first scales and crops the source to the requested size, then
 * redraws it inside a rounded rectangle with an optional border and a colour wash on top.
 * transform runs fitBitmap and feeds its output to roundBitmap, and both draw into bitmaps taken
 * from Glide's pool. Shape settings come from the nested Builder, which copies them into a fresh
 * instance. The same fields drive equals, hashCode and updateDiskCacheKey, so differently
 * configured transforms get distinct cache entries.
 */
package com.lanrera.zxbook.base.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.Util;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class GlideRadiusTransform extends BitmapTransformation {
    /**
     * Paint used only by fitBitmap, with bitmap filtering and dithering for smoother scaling;
     * roundBitmap uses its own local anti-aliased paint instead.
     */
    private Paint paint;
    /**
     * Border width in pixels; half of it insets the drawn shape so that a stroke centred on the
     * shape's edge stays inside the bitmap.
     */
    private float strokeWidth;
    /**
     * Border colour; the border is drawn only when both this and strokeWidth are non-zero, and the
     * value goes through ResourceUtil.getColor2 before use.
     */
    private int strokeColor;
    /**
     * Overlay colour painted over the image in the same shape, only when the stored value is
     * greater than zero; it also goes through ResourceUtil.getColor2.
     */
    private int maskColor;
    /**
     * 整体的圆角
     */
    private float radius;
    /**
     * 单个圆角角度
     */
    private float topLeftRadius;
    /**
     * The per-corner radii are read only when radius is not positive, through buildRoundPath.
     */
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;
    /**
     * Reused by buildRoundPath, so repeated calls overwrite one RectF rather than allocating a new
     * one.
     */
    private RectF bounds;
    /**
     * Rebuilt by roundBitmap on each call when radius is positive, then shared by its fill, border
     * and mask draws.
     */
    private RectF strokeRect;
    /**
     * 填充模式（仅在按宽度缩放时生效）：
     * 0-保持比例，垂直居中；
     * 2-保持比例，底部对齐；
     * 其他-保持比例，顶部对齐；
     */
    private int scaleType;

    /**
     * Defaults give a plain rectangle with no border or mask and a centred vertical fit;
     * strokeColor keeps Java's default of zero.
     */
    public GlideRadiusTransform() {
        paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        strokeWidth = 0;
        radius = 0;
        topLeftRadius = 0;
        topRightRadius = 0;
        bottomLeftRadius = 0;
        bottomRightRadius = 0;
        scaleType = 0;
        maskColor = 0;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Rounding and the border are drawn on the already fitted bitmap, so the corners land on
        // the output's edges, not the source's.
        Bitmap bitmap = fitBitmap(pool, toTransform, outWidth, outHeight, scaleType);
        return roundBitmap(pool, bitmap);
    }

    /**
     * Scales src uniformly so it covers outWidth by outHeight and crops whatever overflows; when
     * the width is fitted, scaleType picks the vertical alignment.
     */
    private Bitmap fitBitmap(BitmapPool pool, Bitmap src, int outWidth, int outHeight, int scaleType) {
        float scale;
        float dx = 0, dy = 0;
        int dw = src.getWidth();
        int dh = src.getHeight();

        // An exact size match skips the copy and returns the source bitmap itself.
        if (dw == outWidth && dh == outHeight) {
            return src;
        }

        // Cross-multiplied aspect comparison, true when the source is relatively wider than the
        // target. Example: 200x100 into 100x100 gives 20000 > 10000, so scale = 100/100 = 1 and dx
        // = (100 - 200) * 0.5 = -50, trimming 50 px from each side.
        if (dw * outHeight > outWidth * dh) {
            scale = (float) outHeight / (float) dh;
            dx = (outWidth - dw * scale) * 0.5f;
        } else {
            // Source is relatively taller or the same shape, so the width is fitted and the height
            // cropped. Example: 100x200 into 100x100 gives scale 1 and 100 px of overflow;
            // scaleType 0 sets dy = -50, 2 sets dy = -100 and keeps the bottom, and any other
            // value leaves dy = 0 and keeps the top.
            scale = (float) outWidth / (float) dw;
            if (scaleType == 2) {
                //scaleType == 2, fixed the base
                dy = outHeight - (dh * scale);
            } else if (scaleType == 0) {
                //scaleType == 0, center
                dy = (outHeight - (dh * scale)) * 0.5f;
            }
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Scale is applied first and the translation after it, so dx and dy are measured in
        // already scaled output pixels.
        matrix.postTranslate(dx, dy);

        // Keeps the source config when it has one and falls back to ARGB_8888 when getConfig
        // returns null.
        final Bitmap result = pool.get(outWidth, outHeight,
                src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888);

        // Carries the source's alpha setting over to the pooled bitmap before drawing into it.
        TransformationUtils.setAlpha(src, result);

        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, matrix, paint);
        return result;
    }

    /**
     * Redraws bitmap through a BitmapShader into a new ARGB_8888 bitmap of the same size, so only
     * pixels inside the rounded shape are painted and the corners stay transparent.
     */
    private Bitmap roundBitmap(BitmapPool pool, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float halfStrokeWidth = strokeWidth / 2f;

        final Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Path roundPath = null;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);

        if (radius > 0) {
            // Uniform radius: the shape is the bitmap inset by half the stroke on every side, e.g.
            // a 4 px stroke on 100x100 gives the rect (2, 2, 98, 98).
            strokeRect = new RectF(strokeWidth / 2, strokeWidth / 2, width - (strokeWidth / 2), height - (strokeWidth / 2));
        } else {
            try {
                // A radius of zero or below falls back to the four per-corner radii.
                roundPath = buildRoundPath(width, height, halfStrokeWidth);
            } catch (Exception e) {
                Logger.w("GlideCustomRadiusTransform", e);
                // On failure the pooled bitmap is returned with nothing drawn on it instead of the
                // image.
                return result;
            }
        }

        // FILL_AND_STROKE with the shader also paints the image under the stroke band, so even
        // with an inset the image reaches the bitmap's edge.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP));
        if (radius > 0) {
            canvas.drawRoundRect(strokeRect, radius, radius, paint);
        } else {
            if (roundPath != null) {
                canvas.drawPath(roundPath, paint);
            }
        }

        // The border pass reuses the same paint, so the shader has to be cleared or the stroke
        // would paint image pixels instead of the colour.
        if (strokeWidth > 0 && strokeColor != 0) {
            paint.setColor(ResourceUtil.getColor2(strokeColor));
            paint.setStyle(Paint.Style.STROKE);
            paint.setXfermode(null);
            paint.setShader(null);
            if (radius > 0) {
                canvas.drawRoundRect(strokeRect, radius, radius, paint);
            } else {
                if (roundPath != null) {
                    canvas.drawPath(roundPath, paint);
                }
            }
        }

        // Drawn last, the mask covers both the image and the fill part of the shape.
        if (maskColor > 0) {
            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            maskPaint.setColor(ResourceUtil.getColor2(maskColor));
            maskPaint.setStyle(Paint.Style.FILL);
            if (radius > 0) {
                canvas.drawRoundRect(strokeRect, radius, radius, maskPaint);
            } else {
                if (roundPath != null) {
                    canvas.drawPath(roundPath, maskPaint);
                }
            }
        }

        return result;
    }

    /**
     * Builds a clockwise rounded-rect path inset by halfStrokeWidth, with each corner's radius
     * taken from its own field.
     */
    private Path buildRoundPath(int width, int height, float halfStrokeWidth) {
        Path path = new Path();
        if (bounds == null) {
            bounds = new RectF();
        }
        bounds.left = halfStrokeWidth;
        bounds.top = halfStrokeWidth;
        bounds.right = width - halfStrokeWidth;
        bounds.bottom = height - halfStrokeWidth;

        // addRoundRect takes x and y radius pairs in the order top-left, top-right, bottom-right,
        // bottom-left; each pair uses the same value, giving circular corners.
        float[] corRadius = new float[8];
        corRadius[0] = corRadius[1] = topLeftRadius;
        corRadius[2] = corRadius[3] = topRightRadius;
        corRadius[4] = corRadius[5] = bottomRightRadius;
        corRadius[6] = corRadius[7] = bottomLeftRadius;

        path.addRoundRect(bounds, corRadius, Path.Direction.CW);
        return path;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the nine configuration fields but not paint or the cached rects, which are
        // derived at draw time.
        if (o instanceof GlideRadiusTransform) {
            GlideRadiusTransform other = (GlideRadiusTransform) o;
            return other.strokeWidth == strokeWidth &&
                    other.strokeColor == strokeColor &&
                    other.maskColor == maskColor &&
                    other.radius == radius &&
                    other.topLeftRadius == topLeftRadius &&
                    other.topRightRadius == topRightRadius &&
                    other.bottomLeftRadius == bottomLeftRadius &&
                    other.bottomRightRadius == bottomRightRadius &&
                    other.scaleType == scaleType;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds in the same nine fields as equals, plus a fixed string, so this class hashes apart
        // from other transforms with equal numbers.
        int result = Util.hashCode(strokeWidth);
        result = Util.hashCode(strokeColor, result);
        result = Util.hashCode(maskColor, result);
        result = Util.hashCode(radius, result);
        result = Util.hashCode(topLeftRadius, result);
        result = Util.hashCode(topRightRadius, result);
        result = Util.hashCode(bottomLeftRadius, result);
        result = Util.hashCode(bottomRightRadius, result);
        result = Util.hashCode(scaleType, result);
        result = Util.hashCode("GlideCustomRadiusTransform", result);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Fixed name followed by each field as 4 big-endian bytes, in the same order as hashCode;
        // a new field needs adding here, in equals and in hashCode, or results of different
        // configurations would share cache entries.
        messageDigest.update("GlideCustomRadiusTransform".getBytes());
        messageDigest.update(ByteBuffer.allocate(4).putFloat(strokeWidth).array());
        messageDigest.update(ByteBuffer.allocate(4).putInt(strokeColor).array());
        messageDigest.update(ByteBuffer.allocate(4).putInt(maskColor).array());
        messageDigest.update(ByteBuffer.allocate(4).putFloat(radius).array());
        messageDigest.update(ByteBuffer.allocate(4).putFloat(topLeftRadius).array());
        messageDigest.update(ByteBuffer.allocate(4).putFloat(topRightRadius).array());
        messageDigest.update(ByteBuffer.allocate(4).putFloat(bottomLeftRadius).array());
        messageDigest.update(ByteBuffer.allocate(4).putFloat(bottomRightRadius).array());
        messageDigest.update(ByteBuffer.allocate(4).putInt(scaleType).array());
    }

    /**
     * Collects settings and copies all nine values into a new transform in build, including the
     * per-corner radii, which no setter here changes and so stay zero.
     */
    public static class Builder {
        private float strokeWidth;
        private int strokeColor;
        private int maskColor;
        private float radius;
        private float topLeftRadius;
        private float topRightRadius;
        private float bottomLeftRadius;
        private float bottomRightRadius;
        private int scaleType;

        public Builder(){
            strokeWidth = 0;
            radius = 0;
            topLeftRadius = 0;
            topRightRadius = 0;
            bottomLeftRadius = 0;
            bottomRightRadius = 0;
            scaleType = 0;
        }

        public Builder setStrokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public Builder setStrokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        /**
         * Only values greater than zero cause the mask to be drawn.
         */
        public Builder setMaskColor(int maskColorOn) {
            this.maskColor = maskColorOn;
            return this;
        }

        public Builder setRadius(float radius) {
            this.radius = radius;
            return this;
        }

        public Builder setScaleType(int scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        /**
         * Each call returns a new instance, so one Builder can produce several transforms.
         */
        public GlideRadiusTransform build() {
            GlideRadiusTransform transform = new GlideRadiusTransform();
            transform.strokeWidth = strokeWidth;
            transform.strokeColor = strokeColor;
            transform.maskColor = maskColor;
            transform.radius = radius;
            transform.topLeftRadius = topLeftRadius;
            transform.topRightRadius = topRightRadius;
            transform.bottomLeftRadius = bottomLeftRadius;
            transform.bottomRightRadius = bottomRightRadius;
            transform.scaleType = scaleType;
            return transform;
        }
    }
}
