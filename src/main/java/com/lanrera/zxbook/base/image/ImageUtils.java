/*
 * Wraps Glide loads for image views: plain, placeholder, rounded, radius-with-stroke, circle and
 * animated WebP images, plus starting, stopping and clearing what a view shows. Transform objects
 * are cached in static maps keyed by corner radius or by a settings string, so repeated calls with
 * the same settings reuse one instance. Resource images go through the URL loaders by turning a
 * resource id into an android.resource URI. Most loaders do nothing when the view or URL is null;
 * loadRoundedBitmap alone returns its result and blocks for it.
 */
package com.lanrera.zxbook.base.image;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.WebPImageView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 图片加载工具类
 */
public class ImageUtils {
    /**
     * Shared caches keyed by corner radius or by a settings string, so each combination of
     * settings reuses one transform instance. These are plain maps with no locking, so they are
     * meant to be used from one thread.
     */
    public static SparseArray<RoundCornerTransform> roundTransforms = new SparseArray<>();
    /**
     * Keyed by the string buildTransformKey builds from every setting of the transform.
     */
    public static Map<String, GlideRadiusTransform> radiusTransforms = new HashMap<>();
    /**
     * CircleCrop takes no settings, so this one instance serves every circle load.
     */
    private static CircleCrop circleCrop = new CircleCrop();

    static {
        // Initialises Glide once, with the application context, when this class is first loaded.
        Glide.with(AppUtils.getContext());
    }

    public static void loadDrawable(ImageView imageView, int resId) {
        if (imageView == null) {
            return;
        }

        // Goes through the URI form, so the resource is loaded like any URL.
        loadResourceByType(imageView, resId, "drawable");
    }

    /**
     * Blocks until Glide finishes the load, so it must not be called on the main thread. Any
     * failure is logged and null is returned.
     */
    public static Bitmap loadRoundedBitmap(Context context, String url, int cornerRadius) {
        if (url == null) {
            return null;
        }

        RoundCornerTransform transform;
        // Only the radius picks the cached transform; one built with another context is reused as
        // it is.
        transform = roundTransforms.get(cornerRadius);
        if (transform == null) {
            transform = new RoundCornerTransform(context, cornerRadius);
            roundTransforms.put(cornerRadius, transform);
        }
        RequestOptions requestOptions = new RequestOptions().transform(transform);

        Bitmap bitmap = null;
        try {
            // submit() with no size asks for the image at its own size, and get() throws on load
            // failure or interruption, which the catch turns into a null result.
            bitmap = Glide.with(context).asBitmap().load(url).apply(requestOptions).submit().get();
        } catch (Exception e) {
            Logger.e("ImageUtils", "getBitmapWithRound exception : " + e);
        }
        return bitmap;
    }

    /**
     * 加载资源图片
     */
    public static void loadResource(ImageView imageView, int resId, int roundConer) {
        if (imageView == null) {
            return;
        }

        // A drawable id becomes a resource URI, so the rounded URL loader can handle it with the
        // shared radius cache.
        String url = buildResourceUri(imageView.getContext(), resId, "drawable");
        loadRoundedImage(imageView.getContext(), imageView, url, roundConer);
    }

    private static void loadResourceByType(ImageView imageView, int resId, String type) {
        String url = buildResourceUri(imageView.getContext(), resId, type);
        loadImage(imageView, url);
    }

    /**
     * 构建一个表示资源的uri对象,使用@resType/@drawable资源路径方式
     *
     * @return 资源的uri对象字符串
     */
    public static String buildResourceUri(Context context, int resId, String type) {
        String packageName = context.getPackageName();
        return String.format(Locale.CHINA, "android.resource://%s/%s/%s", packageName, type, resId);
    }

    /**
     * 加载图片
     */
    public static void loadImage(ImageView image, String url) {
        if (url != null && image != null) {
            // Glide.with(view) ties the request to the lifecycle of the view's fragment or
            // activity, so it is cancelled when that ends.
            Glide.with(image).load(url).into(image);
        }
    }

    /**
     * 加载图片,并指定占位符
     */
    public static void loadImageWithPlaceholder(ImageView image, String url, int placeholder, int error) {
        if (url != null && image != null) {
            // The placeholder shows while loading; the error image replaces it if the load fails.
            RequestOptions options = new RequestOptions()
                    .placeholder(placeholder)
                    .error(error);
            Glide.with(image).load(url).apply(options).into(image);
        }
    }

    /**
     * 加载圆角图片
     */
    public static void loadRoundedImage(Context context, ImageView image, String url, int placeholder, int roundConer) {
        if (url != null && image != null) {
            // The same cache as loadRoundedBitmap, so a radius first used there is reused here and
            // the other way round.
            RoundCornerTransform transform = roundTransforms.get(roundConer);
            if (transform == null) {
                transform = new RoundCornerTransform(context, roundConer);
                roundTransforms.put(roundConer, transform);
            }

            RequestOptions requestOptions = new RequestOptions()
                    .transform(transform)
                    .placeholder(placeholder);
            Glide.with(image).load(url).apply(requestOptions).into(image);
        }
    }

    public static void loadRoundedImage(Context context, ImageView image, String url, int roundConer) {
        if (url != null && image != null) {
            RoundCornerTransform transform = roundTransforms.get(roundConer);
            if (transform == null) {
                transform = new RoundCornerTransform(context, roundConer);
                roundTransforms.put(roundConer, transform);
            }
            RequestOptions requestOptions = new RequestOptions().transform(transform);
            Glide.with(image).load(url).apply(requestOptions).into(image);
        }
    }

    public static void loadRadiusImage(ImageView image, String url, int scaleType, int strokeWidth, float radius) {
        // Strokes with R.color.zx_color_black_10 and passes 0 as the mask colour.
        loadCustomRadiusImage(image, url, scaleType, strokeWidth, R.color.zx_color_black_10, 0, radius);
    }

    public static void loadRadiusImage(ImageView image, String url, int scaleType, int strokeWidth, int maskColor, float radius) {
        // Like the overload above, with a mask colour chosen by the caller.
        loadCustomRadiusImage(image, url, scaleType, strokeWidth, R.color.zx_color_black_10, maskColor, radius);
    }

    public static void loadCustomRadiusImage(ImageView image, String url, int scaleType, int strokeWidth, int strokeColor, int maskColor, float radius) {
        if (url != null && image != null) {
            // The key uses 0 for all four corners because this path only sets a uniform radius.
            // The key has to distinguish every setting passed to the Builder, or two different
            // looks would share one transform.
            String key = buildTransformKey(scaleType, strokeWidth, strokeColor, maskColor, radius, 0, 0, 0, 0);
            GlideRadiusTransform transform = radiusTransforms.get(key);
            if (transform == null) {
                // Built only on a cache miss; later calls with an equal key get this same
                // instance.
                transform = new GlideRadiusTransform.Builder()
                        .setStrokeWidth(strokeWidth)
                        .setStrokeColor(strokeColor)
                        .setMaskColor(maskColor)
                        .setRadius(radius)
                        .setScaleType(scaleType)
                        .build();

                radiusTransforms.put(key, transform);
            }
            RequestOptions requestOptions = new RequestOptions().transform(transform);
            Glide.with(image).load(url).apply(requestOptions).into(image);
        }
    }

    /**
     * This string serves only as a map key, so each parameter must appear in it. Its layout has no
     * other meaning.
     */
    private static String buildTransformKey(int scaleType, int strokeWidth, int strokeColor, int maskColor,
                                            float radius,
                                            float topLeftRadius, float topRightRadius,
                                            float bottomLeftRadius, float bottomRightRadius) {
        // Floats are appended in Java's default form, so an int radius of 8 passed in and a float
        // 8.0f both give "radius=8.0" and share one key.
        StringBuilder sb = new StringBuilder();
        sb.append("GlideCustomRadiusTransform{");
        sb.append(", scaleType=").append(scaleType);
        sb.append(", strokeWidth=").append(strokeWidth);
        sb.append(", strokeColorId=").append(strokeColor);
        sb.append(", maskColorId=").append(maskColor);
        sb.append(", radius=").append(radius);
        sb.append(", topLeftRadius=").append(topLeftRadius);
        sb.append(", topRightRadius=").append(topRightRadius);
        sb.append(", bottomLeftRadius=").append(bottomLeftRadius);
        sb.append(", bottomRightRadius=").append(bottomRightRadius);
        return sb.toString();
    }

    public static void loadCircleImage(ImageView image, String url) {
        if (url != null && image != null) {
            // CircleCrop crops the loaded image to the largest circle centred in it.
            Glide.with(image).load(url).apply(RequestOptions.bitmapTransform(circleCrop)).into(image);
        }
    }

    public static void loadImageWithError(ImageView image, String url, int error) {
        if (url != null && image != null) {
            // The error image also serves as the placeholder, so it shows during the load and
            // stays there if the load fails.
            RequestOptions requestOptions = new RequestOptions()
                    .error(error)
                    .placeholder(error);
            // The second apply adds the circle crop on top of the placeholder and error settings
            // from the first.
            Glide.with(image).load(url).
                    apply(requestOptions).apply(RequestOptions.bitmapTransform(circleCrop))
                    .into(image);
        }
    }

    public static void loadCircleResource(ImageView image, Integer resId) {
        // -1 means "no image" and skips loading.
        if (resId == -1 || image == null) {
            return;
        }
        // Loading an Integer uses Glide's resource-id loader rather than a URL.
        Glide.with(image).load(resId).apply(RequestOptions.bitmapTransform(circleCrop)).into(image);
    }

    public static void loadWebp(WebPImageView image, String url) {
        // Defaults: start playing at once and loop forever.
        loadWebp(image, url, true, true);
    }

    /**
     * Loads into a custom target instead of the view, so animation and looping can be set on a
     * WebpDrawable before it is shown. Other drawable types are shown unchanged.
     */
    public static void loadWebp(final WebPImageView image, String url, final boolean autoStart, final boolean loop) {
        // The target is not the view itself, so the drawable is delivered here and is put on the
        // view only in applyDrawable below.
        Glide.with(image).load(url).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                applyDrawable(resource, transition);
            }

            void applyDrawable(Drawable resource, Transition<? super Drawable> transition) {
                if (resource instanceof WebpDrawable) {
                    WebpDrawable drawable = (WebpDrawable) resource;
                    if (autoStart) {
                        drawable.start();
                    }

                    if (loop) {
                        // -1 表示无限循环
                        drawable.setLoopCount(WebpDrawable.LOOP_FOREVER);
                    } else {
                        // A loop count of 1 plays the animation once and then stops.
                        drawable.setLoopCount(1);
                    }
                }

                // Set for any drawable type, and only after the WebP settings, so the view shows
                // the drawable already configured.
                image.setImageDrawable(resource);
            }
        });
    }

    public static void loadWebpResource(WebPImageView image, int resId) {
        // Defaults: start playing at once, and the next overload adds looping forever.
        loadWebpResource(image, resId, true);
    }

    public static void loadWebpResource(WebPImageView image, int resId, boolean autoStart) {
        loadWebpResource(image, resId, autoStart, true);
    }

    /**
     * 加载webp格式原图
     */
    public static void loadWebpResource(final WebPImageView image, final int resId, final boolean autoStart, final boolean loop) {
        // The same target logic as loadWebp, loading a resource id instead of a URL.
        Glide.with(image).load(resId).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                applyDrawable(resource, transition);
            }

            void applyDrawable(Drawable resource, Transition<? super Drawable> transition) {
                if (resource instanceof WebpDrawable) {
                    WebpDrawable drawable = (WebpDrawable) resource;
                    if (autoStart) {
                        drawable.start();
                    }

                    if (loop) {
                        drawable.setLoopCount(WebpDrawable.LOOP_FOREVER);
                    } else {
                        drawable.setLoopCount(1);
                    }
                }

                image.setImageDrawable(resource);
            }
        });
    }

    /**
     * 播放webp图片
     */
    public static void startWebp(ImageView image) {
        if (image != null) {
            Drawable resource = image.getDrawable();
            // Does nothing for a static drawable or a view with no drawable.
            if (resource instanceof WebpDrawable) {
                ((WebpDrawable) resource).start();
            }
        }
    }

    /**
     * 停止播放webp
     */
    public static void stopWebp(ImageView image) {
        if (image != null) {
            Drawable resource = image.getDrawable();
            if (resource instanceof WebpDrawable) {
                ((WebpDrawable) resource).stop();
            }
        }
    }

    /**
     * 取消加载并清除图片
     */
    public static void clearImage(ImageView imageView) {
        // Clearing is skipped once the activity that the view's context is or wraps has been
        // destroyed; a view with no activity is always cleared.
        Activity activity = imageView == null ? null : findActivity(imageView.getContext());
        if (imageView != null && (activity == null || !isActivityDestroyed(activity))) {
            // Cancels any load still running for the view before its drawable is removed.
            Glide.with(imageView).clear(imageView);
            imageView.setImageDrawable(null);
        }
    }

    public static boolean isActivityDestroyed(Activity activity) {
        // A null activity also counts as destroyed.
        return activity == null || activity.isDestroyed();
    }

    private static Activity findActivity(Context context) {
        // Unwraps one wrapper at a time until it reaches an Activity or a context that is not a
        // wrapper; for example a themed wrapper around an activity gives that activity, and the
        // application context gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * A tint has an effect only when the view has a background, so a missing background is logged
     * instead of tinted.
     */
    public static void setBackgroundTint(View one, int color) {
        if (one.getBackground() != null) {
            one.setBackgroundTintList(ColorStateList.valueOf(color));
        } else {
            Log.e("ImageUtils", "setViewTintColor: view background null!");
        }
    }

    public static boolean isWebpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String fileType = null;
        // Only the text after the last dot counts, and the comparison is case-sensitive. For
        // example, "a/b.webp" gives true, while "a/b.WEBP" and "a.webp?x=1" give false.
        int index = url.lastIndexOf(".");
        if (index >= 0) {
            fileType = url.substring(index + 1);
        }
        return "webp".equals(fileType);
    }
}
