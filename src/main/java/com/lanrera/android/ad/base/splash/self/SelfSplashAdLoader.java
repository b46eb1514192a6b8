/*
 * Loads a self-served splash ad: it picks the first configured entry whose time window covers now,
 * inflates the splash layout into the caller's container, and loads the image with Glide once the
 * container has been laid out. The 3000 ms timeout, the Glide failure callback and the image
 * target each check and set mLoadFinished, so only one of them reaches the listener per load. On
 * success, the image is shown, success and exposure are reported, and the SkipView countdown
 * starts, sending skip and time-over to the returned ZXSelfSplashAdRequest. A click on the image
 * or the button either starts an app download or passes the redirect address on.
 */
package com.lanrera.android.ad.base.splash.self;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.R;
import com.lanrera.android.ad.base.UnionAdSdk;
import com.lanrera.android.ad.base.ZxAdError;
import com.lanrera.android.ad.base.config.FirstScreenAd;
import com.lanrera.android.ad.base.download.DownloadStateListener;
import com.lanrera.android.ad.base.download.DownloadTask;
import com.lanrera.android.ad.base.download.InstallPackageInfo;
import com.lanrera.android.ad.base.download.SystemDownloader;
import com.lanrera.android.ad.base.splash.SkipView;
import com.lanrera.android.ad.base.splash.SplashAdConfig;
import com.lanrera.android.ad.base.splash.SplashAdLoader;
import com.lanrera.android.ad.base.splash.ZXSplashAdListener;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.PackageUtil;
import com.lanrera.android.utils.ToastUtil;

import java.io.File;
import java.util.List;

/**
 * The fields are shared by every load run on the same instance, and each new load resets them.
 */
public class SelfSplashAdLoader implements SplashAdLoader {

    protected boolean mReady;
    protected boolean mClicked;
    private boolean mLoadFinished;
    private DownloadTask mDownloadTask;

    @Override
    public AdRequest load(IAdConfig adConfig) {
        return loadSplashAd((SplashAdConfig) adConfig);
    }

    public AdRequest loadSplashAd(SplashAdConfig splashAdConfig) {
        // The listener must be a ZXSplashAdListener; any other type makes this cast throw
        // ClassCastException.
        final ZXSplashAdListener adListener = (ZXSplashAdListener) splashAdConfig.getListener();
        final ViewGroup container = splashAdConfig.getContainer();
        final ZXSelfSplashAdRequest adRequest = new ZXSelfSplashAdRequest(adListener);

        final FirstScreenAd firstScreenAd = findFirstScreenAd(splashAdConfig.getAdGroup().firstScreenAds);
        // With no active entry, the error is reported and the shared default request is returned,
        // before any state reset or view change.
        if (firstScreenAd == null) {
            adListener.onAdRequestError(-3017, "self_first_screen_ad_is_null", null);
            return AdRequest.DEFAULT_IMPL;
        }

        resetState();

        // Inflated without a parent, so full-size layout params are set explicitly before the view
        // is added to the container.
        View adView = LayoutInflater.from(splashAdConfig.getActivity()).inflate(R.layout.zx_splash_ad_view, null);
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        final ImageView imageView = adView.findViewById(R.id.self_ad_iv);
        View tvAd = adView.findViewById(R.id.tv_ad);
        tvAd.setVisibility(View.GONE);

        final SkipView skipView = adView.findViewById(R.id.skip_view);
        skipView.setOnSkipListener(adRequest);
        skipView.setOnTimeOverListener(adRequest);
        // Stays invisible, while still taking up space, until the image has loaded and the
        // countdown starts.
        skipView.setVisibility(View.INVISIBLE);
        // A stay time of 0 or less keeps the SkipView default of 5 seconds.
        if (firstScreenAd.staySeconds > 0) {
            skipView.setCountDownTime(firstScreenAd.staySeconds);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An http or https address whose action query parameter is download starts an app
                // download and reports an empty string; any other address that parses is reported
                // as it is; a parse exception leaves the result empty.
                Uri uri = null;
                String result = "";
                try {
                    uri = Uri.parse(firstScreenAd.imageRedirectUrl);
                } catch (Exception e) {
                    Logger.e("ZxAdLogger", "SelfSplashAdLoader --- Exception: ", e);
                }
                if (uri != null) {
                    String scheme = uri.getScheme();
                    String action = uri.getQueryParameter("action");
                    if (("http".equals(scheme) || "https".equals(scheme)) && "download".equals(action)) {
                        SelfSplashAdLoader.this.downloadApp(uri);
                    } else {
                        result = firstScreenAd.imageRedirectUrl;
                    }
                }
                adListener.onSelfAdClicked(result);
                mClicked = true;
            }
        });

        // Same redirect rules as the image click, applied to buttonRedirectUrl.
        View button = adView.findViewById(R.id.splash_button);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = null;
                String result = "";
                try {
                    uri = Uri.parse(firstScreenAd.buttonRedirectUrl);
                } catch (Exception e) {
                    Logger.e("ZxAdLogger", "SelfSplashAdLoader --- Exception: ", e);
                }
                if (uri != null) {
                    String scheme = uri.getScheme();
                    String action = uri.getQueryParameter("action");
                    if (("http".equals(scheme) || "https".equals(scheme)) && "download".equals(action)) {
                        SelfSplashAdLoader.this.downloadApp(uri);
                    } else {
                        result = firstScreenAd.buttonRedirectUrl;
                    }
                }
                adListener.onSelfAdClicked(result);
                mClicked = true;
            }
        });

        // Anything already in the container is removed, so it holds only this ad view.
        container.removeAllViews();
        container.addView(adView);

        // If neither image callback has finished within 3000 ms, a timeout error is reported with
        // a null request, and later image results are ignored.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mLoadFinished && adListener != null) {
                    mLoadFinished = true;
                    adListener.onAdRequestError(ZxAdError.TIMEOUT.code, ZxAdError.TIMEOUT.msg, null);
                }
            }
        }, 3000);

        // onAdRequest fires before the image request, which waits for layout.
        adListener.onAdRequest();
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first pass, so the image loads only once, after the container has
                // the measured size used by the override below.
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                loadImage(container, adListener, firstScreenAd, imageView, skipView, adRequest);
            }
        });
        return adRequest;
    }

    /**
     * Returns the first entry, in list order, whose window strictly contains the current time;
     * both boundary instants are excluded, and a null or empty list gives null.
     */
    private FirstScreenAd findFirstScreenAd(List<FirstScreenAd> firstScreenAds) {
        if (firstScreenAds != null && !firstScreenAds.isEmpty()) {
            long time = System.currentTimeMillis();
            for (FirstScreenAd firstScreenAd : firstScreenAds) {
                if (time > firstScreenAd.startTime && time < firstScreenAd.endTime) {
                    return firstScreenAd;
                }
            }
        }

        return null;
    }

    private void resetState() {
        mReady = false;
        mClicked = false;
        mLoadFinished = false;
    }

    private void downloadApp(final Uri uri) {
        Logger.d("ZxAdLogger", "SelfSplashAdLoader --- downloadApp()");
        String packageName = uri.getQueryParameter("package_name");
        String taskUrl = uri.toString();
        // Both the package_name query parameter and the full address are required; the whole
        // address, query included, becomes the download URL.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(taskUrl)) {
            Logger.d("ZxAdLogger", "SelfSplashAdLoader --- downloadApp(), packageName or url is empty");
            return;
        }

        Logger.d("ZxAdLogger", "SelfSplashAdLoader --- packageName = " + packageName);

        InstallPackageInfo appInfo = new InstallPackageInfo(packageName, taskUrl, 0L);
        // The SDK's context, not the activity, backs both the download and the install.
        final Context context = UnionAdSdk.getInstance().getContext();

        mDownloadTask = new DownloadTask(context, appInfo, new DownloadStateListener() {

            // Per-task flag, so the start toast appears only on the first progress callback.
            private boolean mToastShown;

            @Override
            public void onProgress(long taskId, int progress) {
                if (!mToastShown) {
                    ToastUtil.showShort("开始下载");
                    mToastShown = true;
                }
            }

            @Override
            public void onSuccess(long taskId) {
                // Installs the file at the storage path of the task now held in mDownloadTask, and
                // only logs the result.
                PackageUtil.installPackage(context, new File(mDownloadTask.getStoragePath()), (apkFile, success) ->
                        Logger.d("ZxAdLogger", "SelfSplashAdLoader --- installed = " + success));
            }

            @Override
            public void onCancel(long taskId) {

            }

            @Override
            public void onError(long taskId, String msg) {

            }

            @Override
            public void onPause(long taskId) {
            }
        });

        new SystemDownloader(context).startDownload(mDownloadTask);
    }

    private void loadImage(final ViewGroup parentView, final AdListener adListener, FirstScreenAd firstScreenAd,
                           final ImageView imageView, final SkipView skipView, final AdRequest adRequest) {
        // Overriding with the container's measured size gives BottomAlignTransform an output size
        // equal to the container, so the image fills it and stays aligned to the bottom.
        final RequestOptions requestOptions = new RequestOptions()
                .override(parentView.getWidth(), parentView.getHeight())
                .transform(new BottomAlignTransform());

        Glide.with(imageView)
                .load(firstScreenAd.imageUrl)
                .apply(requestOptions)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {
                        // A failure that comes after the timeout or after a success is ignored;
                        // otherwise code -3003 is reported with the exception message, or with an
                        // empty string when Glide supplies no exception.
                        if (mLoadFinished) {
                            return false;
                        }
                        mLoadFinished = true;
                        adListener.onAdRequestError(-3003,
                                e == null ? "" : e.getMessage(), adRequest);
                        // Returning false lets Glide go on with its normal failure handling on the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets the resource reach the target below, where it is
                        // handled.
                        return false;
                    }
                })
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // The finished flag is set before any callback, so a timeout that fires
                        // later sees the load as done.
                        if (mLoadFinished) {
                            return;
                        }
                        mLoadFinished = true;
                        imageView.setImageDrawable(resource);
                        adListener.onAdRequestSuccess(adRequest);

                        adListener.onAdExposed();
                        // The skip view appears only now, so its countdown runs from the moment
                        // the image is shown.
                        skipView.setVisibility(View.VISIBLE);
                        skipView.countDown();
                    }
                });
    }
}
