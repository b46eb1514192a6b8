/*
 * Wraps the Universal Image Loader singleton. initImageLoader must run first to set up caches,
 * worker threads and timeouts. After that, the other methods pass URLs to ImageLoader to display
 * into an ImageView, to display with rounded corners, or to load a bitmap and set it as a view
 * background. The class-level options become the default for any request that passes no options.
 * Two static helpers convert between Bitmap and Drawable.
 */
package com.mirenor.client.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.mirenor.client.R;
import com.obmevel.android.common.log.LOG;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderHelper {
    private static final String TAG = "ImageLoaderHelper";
    /**
     * Defaults installed by initImageLoader: disk caching only, a placeholder while loading and on
     * failure, and RGB_565 decoding, which uses 2 bytes per pixel instead of 4 and has no alpha
     * channel.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisc(true)
            .showImageOnLoading(R.drawable.loading_tmp)
            .showImageOnFail(R.drawable.loading_tmp)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .build();

    /**
     * Holder idiom: the JVM creates the instance the first time getInstance touches this class,
     * with no explicit locking.
     */
    private static class SingleHodler {
        private static ImageLoaderHelper instance = new ImageLoaderHelper();
    }

    public static interface ILoadResult {
        void onLoadResult(boolean success, int errMsg);
    }

    public static ImageLoaderHelper getInstance(){
        return SingleHodler.instance;
    }

    public void loadImgToView(Context context, String url, ImageView imageView) {
        // These options replace the defaults for this call: memory and disk caching are on, and no
        // placeholder is set.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    public void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder configuration = new ImageLoaderConfiguration.Builder(context);
        // Images kept in the memory cache are limited to 480x800. Three worker threads run below
        // normal priority, and LIFO order starts the most recently queued request first. The
        // memory cache is capped at 2 MiB (2*1024*1024 = 2,097,152 bytes). Downloads time out
        // after 5 s to connect and 30 s to read.
        configuration.memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2*1024*1024)
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options)
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
                .writeDebugLogs();
        // Cached files go to an hb/img_cache folder under the app's external files directory, each
        // named by the MD5 hash of its URL.
        configuration.diskCache(new UnlimitedDiskCache(context.getExternalFilesDir("/hb/img_cache")));
        ImageLoaderConfiguration config = configuration.build();
        // This must run before any display or load call, because those calls go through
        // ImageLoader.getInstance(), which needs this configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * r is the corner radius handed to RoundedBitmapDisplayer. The same placeholder shows while
     * loading, for an empty URL and on failure.
     */
    public void showRoundImgView(Context context, ImageView view, String imgUrl, int r, ILoadResult result) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_tmp)
                .showImageForEmptyUri(R.drawable.loading_tmp)
                .showImageOnFail(R.drawable.loading_tmp)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(r))
                .build();
        ImageLoader.getInstance().displayImage(imgUrl, view, options);
    }

    /**
     * A static handler tied to the main looper, shared by every background load.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    public void loadImgForViewBg(View backgroundView, Context context, String imageUrl) {
        // loadImage fetches the bitmap without a target view, so the listener itself applies the
        // bitmap as the background rather than as image content.
        ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                LOG.e(TAG, "[onLoadingStarted]");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                LOG.e(TAG, "[onLoadingFailed]");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                LOG.e(TAG, "[onLoadingComplete]");
                // setBackground is posted to the main looper and runs 300 ms after completion.
                // Failure and cancellation only log, so the existing background stays.
                mainHandler.postDelayed(()->
                backgroundView.setBackground(BitmapToDrawable(bitmap, context)), 300);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                LOG.e(TAG, "[onLoadingCancelled]");
            }
        });
    }

    /**
     * Wrapping the bitmap with the context's resources lets the drawable take the display density
     * into account.
     */
    public static Drawable BitmapToDrawable(Bitmap bitmap, Context context) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Rasterizes a drawable at its intrinsic size. A drawable with no intrinsic size reports -1,
     * and Bitmap.createBitmap rejects non-positive sizes by throwing.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        int width = drawable.getIntrinsicWidth(); // 取 drawable 的长宽

        int height = drawable.getIntrinsicHeight();

        // 取 drawable 的颜色格式

        Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888

                : Config.RGB_565;

        // 建立对应 bitmap

        Bitmap bitmap = Bitmap.createBitmap(width, height, config);

        // 建立对应 bitmap 的画布

        Canvas canvas = new Canvas(bitmap);

        // draw paints inside the drawable's bounds, so the bounds must match the bitmap for the
        // content to fill it.
        drawable.setBounds(0, 0, width, height);

        // 把 drawable 内容画到画布中

        drawable.draw(canvas);

        // For example, a 48x48 translucent icon gives a 48x48 ARGB_8888 bitmap, and an opaque one
        // gives RGB_565 at half the memory.
        return bitmap;

    }
}
