/*
 * Loads one splash ad and hands its finished view to a MobiSplashListener, giving up if no answer
 * comes within a caller-given time. loadSplash builds a full-screen layout holding an image and a
 * countdown circle. It registers that layout through a renderer with a splash-type loader, sends
 * the request and posts a timeout. Load, failure and timeout race through two shared flags: load
 * or failure cancels the pending timeout, and once the timeout has run, later results are dropped.
 * A loaded ad is wrapped in a Splash, whose events pass straight on to the listener.
 */
package com.callenia.splash;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.callenia.base.common.HandlerUtil;
import com.callenia.base.common.Preconditions;
import com.callenia.natistat.nati.MobiNati;
import com.callenia.natistat.nati.Nati;
import com.raldeto.export.MobiSplashListener;
import com.raldeto.export.NatiErrorCode;
import com.raldeto.export.RequestParameters;
import com.raldeto.export.SplashErrorCode;
import com.raldeto.export.ViewBinder;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;

public class MobiSplash {

    private final WeakReference<Context> mContext;

    private MobiNati mMoPubNative;
    private Nati mNativeAd;
    private ViewBinder viewBinder;
    private String userDataKeyWords;
    private String reqId;
    private final Handler mHandler;
    private MobiSplashListener mMobiSplashAdListener;
    /**
     * Set once the timeout has run; the load and failure callbacks return early when it is true.
     */
    private AtomicBoolean mTimeoutAtomicBoolean = new AtomicBoolean(false);
    /**
     * Set when the request fails, so a timeout that still runs afterwards reports nothing and
     * leaves the loader alone.
     */
    private AtomicBoolean mErrorAtomicBoolean = new AtomicBoolean(false);
    /**
     * Id given to the countdown circle in loadSplash; Splash uses it to find that view again
     * inside the ad view.
     */
    private int customProgressId = 0;
    private boolean hideSkip = false;


    public MobiSplash(Context context) {
        Preconditions.checkNotNull(context, "context may not be null.");
        mContext = new WeakReference<Context>(context);
        mHandler = HandlerUtil.getHandler();
    }

    public void loadSplash(String adUnitId, final MobiSplashListener mobiSplashAdListener,int maxTimeout) {
        Preconditions.checkNotNull(adUnitId, "AdUnitId may not be null.");
        Preconditions.checkNotNull(mobiSplashAdListener, "MobiSplashAdListener may not be null.");
        mMobiSplashAdListener = mobiSplashAdListener;
        // Fresh flags for each call, so a load started after an earlier timeout or failure is not
        // dropped.
        mTimeoutAtomicBoolean = new AtomicBoolean(false);
        mErrorAtomicBoolean = new AtomicBoolean(false);


        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        RelativeLayout rootLayout = new RelativeLayout(mContext.get());
        rootLayout.setLayoutParams(rootParams);


        ImageView mainImageView = new ImageView(mContext.get());
        mainImageView.setId(View.generateViewId());
        rootLayout.setVisibility(View.VISIBLE);

        rootLayout.addView(mainImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        int increment = 25;
        rootParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The countdown parameters copy rootParams and then override size and margins. With
        // density 2.0, dp2px(25) gives 50 px, so the circle is 50 by 50 px and sits 50 px from the
        // top and right edges.
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(rootParams);
        progressParams.width = dp2px(increment);
        progressParams.height = dp2px(increment);
        int margin = dp2px(increment);
        progressParams.setMargins(0, margin, margin, 0);
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        CircleTextProgressbar countdownProgressBar = new CircleTextProgressbar(mContext.get());
        customProgressId = View.generateViewId();
        countdownProgressBar.setId(customProgressId);

        rootLayout.addView(countdownProgressBar, progressParams);
        rootLayout.setId(ViewGroup.generateViewId());


        // Only the main image id points at a real view in rootLayout; every other asset id is 0.
        ViewBinder.Builder viewBinderBuilder = new ViewBinder.Builder(0)
                .titleId(0)
                .textId(0)
                .mainImageId(mainImageView.getId())
                .iconImageId(0)
                .callToActionId(0);
        final ViewBinder viewBinder = viewBinderBuilder.build();

        mMoPubNative = new MobiSplashNati(mContext.get(), adUnitId, new MobiNati.MobiNatiNetworkListener(){
            @Override
            public void onNatiLoad(final Nati nati) {
                // The pending timeout is removed before the flag is read, and a load that arrives
                // after the timeout has run is ignored.
                canelTimeoutRunnable();
                if (mTimeoutAtomicBoolean.get()) {
                    return;
                }
                Splash mobiSplashAd = new Splash(mContext.get(), nati);
                mobiSplashAd.setCustomCountDownViewId(customProgressId);
                if (mMoPubNative != null) {
                    // The request id is read only here, after a successful load, so getReqId stays
                    // null until an ad has loaded.
                    reqId = mMoPubNative.getReqId();
                }

                mobiSplashAd.setSplashInteractionListener(new Splash.MobiSplashAdEventListener() {
                    @Override
                    public void onImpression(View view) {
                        mobiSplashAdListener.onImpression(view);
                    }

                    @Override
                    public void onClick(View view) {
                        mobiSplashAdListener.onClick(view);
                    }

                    @Override
                    public void onSkip() {
                        mobiSplashAdListener.onSkip();
                    }

                    @Override
                    public void onTimeOver() {
                        mobiSplashAdListener.onTimeOver();
                    }
                });



                View adView = mobiSplashAd.getView();
                mobiSplashAdListener.onSplashLoad(adView);
            }

            @Override
            public void onNatiFail(NatiErrorCode errorCode) {
                // The error flag is set before the timeout is cancelled, so a timeout that runs
                // between these steps still skips onTimeout and the destroy.
                mErrorAtomicBoolean.set(true);
                canelTimeoutRunnable();
                if (mTimeoutAtomicBoolean.get()) {
                    return;
                }
                // The loader's error is copied into a SplashErrorCode with the same text and int
                // code before the listener gets it.
                SplashErrorCode splashErrorCode =
                        new SplashErrorCode(errorCode.toString(),errorCode.getIntCode());

                if (mMobiSplashAdListener != null) {
                    mMobiSplashAdListener.onError(splashErrorCode.getIntCode(), splashErrorCode.toString());
                }
            }
        });


        EnumSet<RequestParameters.NatiAsset> desiredAssets = EnumSet.of(RequestParameters.NatiAsset.TITLE,
                RequestParameters.NatiAsset.TEXT,
                RequestParameters.NatiAsset.ICON_IMAGE,
                RequestParameters.NatiAsset.MAIN_IMAGE,
                RequestParameters.NatiAsset.CALL_TO_ACTION_TEXT);


        RequestParameters.Builder requestParametersBuilder = new RequestParameters.Builder().desiredAssets(desiredAssets);
        // Keywords are sent only when non-empty, and only if setUserDataKeyWords was called before
        // loadSplash.
        if (!TextUtils.isEmpty(userDataKeyWords)) {
            requestParametersBuilder.userDataKeywords(userDataKeyWords);
        }
        RequestParameters requestParameters = requestParametersBuilder.build();

        // The renderer gets rootLayout as its prebuilt ad view and is registered before
        // makeRequest, so it is in place when an ad comes back.
        MobiSplashRenderer splashRenderer = new MobiSplashRenderer(viewBinder,rootLayout);
        mMoPubNative.registerAdRenderer(splashRenderer);
        mMoPubNative.makeRequest(requestParameters);
        // The timeout clock starts only after the request has been sent; maxTimeout is in
        // milliseconds, as postDelayed takes.
        mHandler.postDelayed(timeoutRunnable,  maxTimeout);
    }

    public void setUserDataKeyWords(String userDataKeyWords) {
        this.userDataKeyWords = userDataKeyWords;
    }

    public void setHideSkip(boolean hideSkip) {
        this.hideSkip = hideSkip;
    }

    /**
     * Converts dp to whole pixels with the system display density, rounding to the nearest pixel:
     * 25 dp at density 1.5 is 37.5 + 0.5 = 38 px.
     */
    public int dp2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public String getReqId() {
        return reqId;
    }
    public void setViewBinder(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }


    protected void canelTimeoutRunnable() {
        mHandler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Marks the load as timed out. Unless the request has already failed, it then tells the
     * listener and destroys the loader. An exception from destroy is printed and swallowed.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            mTimeoutAtomicBoolean.set(true);
            if (!mErrorAtomicBoolean.get()) {
                if (mMobiSplashAdListener != null) {
                    mMobiSplashAdListener.onTimeout();
                }
                if (mMoPubNative != null) {
                    try {
                        mMoPubNative.destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

}
