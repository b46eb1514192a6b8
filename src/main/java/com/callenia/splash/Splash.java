/*
 * Wraps a loaded ad in a view and runs its on-screen countdown. getView builds the ad view, finds
 * the countdown circle by the id set beforehand and installs an ad event listener. The countdown
 * starts only when the ad reports an impression. A self-reposting handler task then lowers the
 * progress each tick until it reaches zero, when countdown-end tracking is sent and onTimeOver
 * fires once. Tapping the circle instead sends skip tracking, stops the task and reports onSkip.
 */
package com.callenia.splash;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.callenia.base.common.HandlerUtil;
import com.callenia.base.mobile.MobiContainerSize;
import com.callenia.base.network.TrackingRequest;
import com.callenia.natistat.nati.AdapterHelper;
import com.callenia.natistat.nati.Nati;
import com.raldeto.export.ViewBinder;

import java.util.concurrent.atomic.AtomicBoolean;

public class Splash implements View.OnClickListener {

    private final Nati mNativeAd;
    private final Context mContext;
    private final Handler mHandler;
    private MobiSplashAdEventListener mMobiSplashAdEventListener;

    private CircleTextProgressbar mNativeCountdownView;
    /**
     * Set by setNotAllowSdkCountdown. It must be set before getView to hide the circle, and before
     * the impression to keep the countdown from starting.
     */
    private boolean mNotAllowSdkCountdown = false;
    /**
     * Ticks left, recomputed from the ad's countdown seconds at impression time; these defaults
     * apply only until then.
     */
    private int mCountDown = 5;
    private int mDelayMills = 200;
    private int mDecrProgress = 2;
    private AtomicBoolean mAdTimeOverAtomicBoolean = new AtomicBoolean(false);
    private int customCountDownViewId = 0;

    private Runnable mCountDownRunnable = new Runnable() {

        @Override
        public void run() {
            // Each tick reposts itself before decrementing, so the task keeps running until
            // mCountDown reaches 0. With 3 seconds there are 15 ticks and a step of 100 / 15 = 6,
            // so progress goes 84, 78 and on down to 0.
            if (mCountDown > 0) {
                countDownRunnable();
                mCountDown--;
                int progress = mCountDown * mDecrProgress;
                if (mNativeCountdownView != null) {
                    mNativeCountdownView.setProgress(progress);
                }
            } else {
                // This tick does not repost, which ends the chain; getAndSet lets onTimeOver fire
                // only once per getView.
                trackingCountdownEnd();
                if (!mAdTimeOverAtomicBoolean.getAndSet(true)) {
                    mMobiSplashAdEventListener.onTimeOver();
                    if (mNativeCountdownView != null) {
                        mNativeCountdownView.setProgress(0);
                    }
                }
            }


        }
    };

    public Splash(Context context, Nati nati) {
        mNativeAd = nati;
        mContext = context;
        mHandler = HandlerUtil.getHandler();
    }


    public void setCustomCountDownViewId(int customCountDownViewId) {
        this.customCountDownViewId = customCountDownViewId;
    }

    public void setSplashInteractionListener(MobiSplashAdEventListener eventListener) {
        mMobiSplashAdEventListener = eventListener;
    }


    public View getView() {
        AdapterHelper adapterHelper = new AdapterHelper(mContext, 0, 2);
        // A fresh flag for each call, so a rebuilt view can report onTimeOver again.
        mAdTimeOverAtomicBoolean = new AtomicBoolean(false);
        Nati.MobiNatiEventListener mobiNatiEventListener = new Nati.MobiNatiEventListener() {
            @Override
            public void onImpression(final View view) {
                if (mMobiSplashAdEventListener != null) {
                    mMobiSplashAdEventListener.onImpression(view);
                }
                int countdownSecond = mNativeAd.getSplashAdCountdown();
                mDelayMills = 200;
                // With 5 seconds and 200 ms ticks this gives 25 ticks, and 100/25 drops the
                // progress by 4 per tick. A countdown of 0 seconds makes mCountDown 0, and the
                // step is then left at 0.
                mCountDown = countdownSecond * (1000 / mDelayMills);
                mDecrProgress = mCountDown != 0 ? 100 / mCountDown : 0;
                if (!mNotAllowSdkCountdown) {
                    countDownRunnable();
                }
            }

            @Override
            public void onClick(final View view) {
                if (mMobiSplashAdEventListener != null) {
                    mMobiSplashAdEventListener.onClick(view);
                }
            }
        };
        View adView = adapterHelper.getAdView(null, null, mNativeAd, new ViewBinder.Builder(0).build());

        // The id must be set with setCustomCountDownViewId first. The view found is cast to
        // CircleTextProgressbar, so a view of any other type with that id throws
        // ClassCastException.
        View countdownView = adView.findViewById(customCountDownViewId);
        if (countdownView != null) {
            mNativeCountdownView = (CircleTextProgressbar) countdownView;
            mNativeCountdownView.setOnClickListener(this);
            if (mNotAllowSdkCountdown) {
                mNativeCountdownView.setVisibility(View.GONE);
            }
        }
        mNativeAd.setMobiNativeEventListener(mobiNatiEventListener);
        return adView;
    }

    public void trackingSkip() {
        MobiContainerSize containerSize = mNativeAd.getContainerSize();
        TrackingRequest.makeTrackingHttpRequest(mNativeAd.getSplashadSkipUrls(), mContext, containerSize);
    }

    public void trackingCountdownEnd() {
        MobiContainerSize containerSize = mNativeAd.getContainerSize();
        TrackingRequest.makeTrackingHttpRequest(mNativeAd.getSplashadCountdownEndUrls(), mContext, containerSize);
    }

    @Override
    public void onClick(View v) {
        // Only taps on the countdown circle count as a skip; cancelling the task here keeps a
        // later onTimeOver from following onSkip.
        if (v.getId() == customCountDownViewId) {
            trackingSkip();
            cancelCountDownRunnable();
            if (mMobiSplashAdEventListener != null) {
                mMobiSplashAdEventListener.onSkip();
            }
        }
    }

    protected void countDownRunnable() {
        mHandler.postDelayed(mCountDownRunnable, mDelayMills);
    }

    protected void cancelCountDownRunnable() {
        mHandler.removeCallbacks(mCountDownRunnable);
    }

    public void setNotAllowSdkCountdown() {
        mNotAllowSdkCountdown = true;
    }

    public interface MobiSplashAdEventListener {
        void onImpression(View view);

        void onClick(View view);

        void onSkip();

        void onTimeOver();
    }
}
