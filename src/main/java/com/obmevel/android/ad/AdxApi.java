/*
 * Wraps ad-plugin objects behind the public ad interfaces. Each static getter returns an agent
 * that only records settings (listener, container, slot id, size, skip view) until work is
 * requested. load, refresh, show and close each run inside an Implementable posted to
 * Threads.MAIN. There the agent lazily asks a new AdxPlugin for the real ad, copies its stored
 * settings onto it and forwards the call. Loads first require AdxApiInit to have succeeded.
 * Failures in loads and shows are logged and delivered to the listener's onError, while refresh
 * and close failures are only logged.
 */
package com.obmevel.android.ad;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmevel.android.api.BannerAd;
import com.obmevel.android.api.InterstitialAd;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.api.RewardVideoAd;
import com.obmevel.android.api.SplashAd;
import com.obmevel.android.common.async.Implementable;
import com.obmevel.android.common.log.LOG;
import com.obmevel.android.plugin.AdxPlugin;
import com.obmevel.android.plugin.common.Threads;

/**
 * 所有接口均在主线程中实现调用（需注意当前调用线程，防止在子线程中频繁调用）
 *
 */
public class AdxApi {

    private static final String TAG = "AdxApi";

    /**
     * Returns a fresh agent on every call, so two calls give two independent ads; nothing is
     * created in the plugin and initialization is not checked until load runs.
     */
    public static BannerAd getBannerAd(Activity activity) {
        return new BannerAdAgent(activity);
    }

    public static InterstitialAd getInterstitialAd(Activity activity) {
        return new InterstitialAdAgent(activity);
    }

    public static NativeExpressAd getNativeExpressAd(Activity activity) {
        return new NativeExpressAdAgent(activity);
    }

    public static RewardVideoAd getRewardVideoAd(Activity activity) {
        return new RewardVideoAdAgent(activity);
    }

    public static SplashAd getSplashAd(Activity activity) {
        return new SplashAdAgent(activity);
    }

    /**
     * Throws IllegalStateException carrying AdxApiInit's current message (not initialized, or
     * initialize failed); every load task catches it and routes it to the listener's onError, so
     * it never propagates to the caller of load.
     */
    private static void checkAdxApiInited() {
        if(!AdxApiInit.isInited()) {
            throw new IllegalStateException(AdxApiInit.message());
        }
    }

    /**
     * Reports an error to the listener if one is set; anything the listener itself throws is
     * swallowed, so a faulty callback cannot escape the posted task.
     */
    private static void callbackOnException(OnAdEventListener listener, final Exception e) {
        if(listener!=null) {
            try {
                listener.onError(e);
            }catch (Throwable ignored){}
        }
    }

    /**
     * Banner agent: setters only store values, and they reach the plugin ad only when getBannerAd
     * first builds it, so changes made after the first load or refresh are ignored until close
     * discards the instance.
     */
    private static class BannerAdAgent implements BannerAd {

        private final Activity mActivity;

        private OnAdEventListener mOnAdEventListener = null;
        private ViewGroup mContainerView = null;
        private String mSlotId = null;
        /**
         * -1 marks the size as unset; see getBannerAd for how unset sizes are skipped.
         */
        private int mSlotWidth = -1;
        private int mSlotHeight = -1;

        /**
         * Plugin-side banner, null until the first load or refresh and again after close.
         */
        private BannerAd mBannerAd = null;

        private BannerAdAgent(Activity activity) {
            this.mActivity = activity;
        }

        @Override
        public void setOnAdEventListener(OnAdEventListener eventListener) {
            mOnAdEventListener = eventListener;
        }

        @Override
        public void setContainerView(ViewGroup containerView) {
            mContainerView = containerView;
        }

        @Override
        public void setSlotViewSize(int width, int height) {
            mSlotWidth = width;
            mSlotHeight = height;
        }

        @Override
        public void setSlotId(String slotId) {
            mSlotId = slotId;
        }

        @Override
        public void load() {
            // The init check and plugin creation both happen inside the task, so any failure,
            // including a missing init, is reported through onError instead of being thrown to the
            // caller.
            Threads.MAIN.post(new Implementable("banner.load") {
                @Override
                protected void implement() {
                    try {
                        checkAdxApiInited();
                        // This resolves to the agent's own lazy getter below, which shadows the
                        // static factory of the same name, so it returns the cached plugin banner
                        // rather than a new agent.
                        getBannerAd(mActivity).load();
                    }catch (Exception e) {
                        LOG.e(TAG, "load banner AD failed: " + e, e);
                        callbackOnException(mOnAdEventListener, e);
                    }
                }
            });
        }

        @Override
        public void refresh() {
            // Unlike load, refresh skips the init check and reports failures only to the log, and
            // it will create the plugin banner if none exists yet.
            Threads.MAIN.post(new Implementable("banner.refresh") {
                @Override
                protected void implement() {
                    try {
                        getBannerAd(mActivity).refresh();
                    }catch (Exception e) {
                        LOG.e(TAG, "refresh banner AD failed: " + e, e);
                    }
                }
            });
        }

        @Override
        public void close() {
            Threads.MAIN.post(new Implementable("banner.close") {
                @Override
                protected void implement() {
                    try {
                        // Closing before any load does nothing; the reference is cleared in
                        // finally even if close throws, so the next load builds a new plugin
                        // banner with the current settings.
                        if(mBannerAd!=null) mBannerAd.close();
                    }catch (Exception e) {
                        LOG.e(TAG, "close banner AD failed: " + e, e);
                    }finally {
                        mBannerAd = null; // 重置引用
                    }
                }
            });
        }

        /**
         * Synchronized on the agent so callers share one plugin banner; if AdxPlugin throws while
         * creating it, mBannerAd stays null and the next call tries again.
         */
        private synchronized BannerAd getBannerAd(Activity activity) throws Exception {
            if(mBannerAd==null) {
                mBannerAd = new AdxPlugin().getBannerAd(activity);
                mBannerAd.setOnAdEventListener(mOnAdEventListener);
                mBannerAd.setContainerView(mContainerView);
                // Size is forwarded when either dimension is positive: setSlotViewSize(320, 0)
                // passes (320, 0) on, while the default (-1, -1) or (0, 0) sends nothing.
                if(mSlotWidth>0 || mSlotHeight>0) mBannerAd.setSlotViewSize(mSlotWidth, mSlotHeight);
                mBannerAd.setSlotId(mSlotId);
            }
            return mBannerAd;
        }

    }

    /**
     * Interstitial agent: same deferred-settings pattern as the banner agent, without a container
     * view, plus show.
     */
    private static class InterstitialAdAgent implements InterstitialAd {

        private final Activity mActivity;

        private OnAdEventListener mOnAdEventListener = null;
        private String mSlotId = null;
        private int mSlotWidth = -1;
        private int mSlotHeight = -1;

        private InterstitialAd mInterstitialAd = null;

        private InterstitialAdAgent(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void setOnAdEventListener(OnAdEventListener eventListener) {
            mOnAdEventListener = eventListener;
        }

        @Override
        public void setSlotViewSize(int width, int height) {
            mSlotWidth = width;
            mSlotHeight = height;
        }

        @Override
        public void setSlotId(String slotId) {
            mSlotId = slotId;
        }

        @Override
        public void load() {
            Threads.MAIN.post(new Implementable("interstitial.load") {
                @Override
                protected void implement() {
                    try {
                        checkAdxApiInited();
                        getInterstitialAd(mActivity).load();
                    }catch (Exception e) {
                        LOG.e(TAG, "load interstitial AD failed: " + e, e);
                        callbackOnException(mOnAdEventListener, e);
                    }
                }
            });
        }

        @Override
        public void show() {
            Threads.MAIN.post(new Implementable("interstitial.show") {
                @Override
                protected void implement() {
                    try {
                        // show before any load has built the plugin ad silently does nothing, and
                        // no onError is raised in that case.
                        if(mInterstitialAd!=null) mInterstitialAd.show();
                    }catch (Exception e) {
                        LOG.e(TAG, "show interstitial AD failed: " + e, e);
                        callbackOnException(mOnAdEventListener, e);
                    }
                }
            });
        }

        @Override
        public void close() {
            Threads.MAIN.post(new Implementable("interstitial.close") {
                @Override
                protected void implement() {
                    try {
                        if(mInterstitialAd!=null) mInterstitialAd.close();
                    }catch (Exception e) {
                        LOG.e(TAG, "close interstitial AD failed: " + e, e);
                    }finally {
                        mInterstitialAd = null; // 重置引用
                    }
                }
            });
        }

        /**
         * Settings are applied in the order listener, slot id, then size; a creation failure
         * leaves the field null so the next load retries.
         */
        private synchronized InterstitialAd getInterstitialAd(Activity activity) throws Exception {
            if(mInterstitialAd==null) {
                mInterstitialAd = new AdxPlugin().getInterstitialAd(activity);
                mInterstitialAd.setOnAdEventListener(mOnAdEventListener);
                mInterstitialAd.setSlotId(mSlotId);
                if(mSlotWidth>0 || mSlotHeight>0) mInterstitialAd.setSlotViewSize(mSlotWidth, mSlotHeight);
            }
            return mInterstitialAd;
        }
    }

    /**
     * Native express agent: like the banner agent, but with show and a load that takes a count.
     */
    private static class NativeExpressAdAgent implements NativeExpressAd {

        private final Activity mActivity;

        private OnAdEventListener mOnAdEventListener = null;
        private ViewGroup mContainerView = null;
        private String mSlotId = null;
        private int mSlotWidth = -1;
        private int mSlotHeight = -1;

        private NativeExpressAd mNativeExpressAd = null;

        private NativeExpressAdAgent(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void setOnAdEventListener(OnAdEventListener eventListener) {
            mOnAdEventListener = eventListener;
        }

        @Override
        public void setContainerView(ViewGroup containerView) {
            mContainerView = containerView;
        }

        @Override
        public void setSlotViewSize(int width, int height) {
            mSlotWidth = width;
            mSlotHeight = height;
        }

        @Override
        public void setSlotId(String slotId) {
            mSlotId = slotId;
        }

        @Override
        public void load(final int count) {
            Threads.MAIN.post(new Implementable("native.express.load") {
                @Override
                protected void implement() {
                    try {
                        checkAdxApiInited();
                        // count is forwarded unchanged to the plugin; this agent does no range
                        // check on it.
                        getNativeExpressAd(mActivity).load(count);
                    }catch (Exception e) {
                        LOG.e(TAG, "load native.express AD failed: " + e, e);
                        callbackOnException(mOnAdEventListener, e);
                    }
                }
            });
        }

        @Override
        public void show() {
            Threads.MAIN.post(new Implementable("native.express.show") {
                @Override
                protected void implement() {
                    try {
                        if(mNativeExpressAd!=null) mNativeExpressAd.show();
                    }catch (Exception e) {
                        LOG.e(TAG, "show native.express AD failed: " + e, e);
                        callbackOnException(mOnAdEventListener, e);
                    }
                }
            });
        }

        @Override
        public void close() {
            Threads.MAIN.post(new Implementable("native.express.close") {
                @Override
                protected void implement() {
                    try {
                        if(mNativeExpressAd!=null) mNativeExpressAd.close();
                    }catch (Exception e) {
                        LOG.e(TAG, "close native.express AD failed: " + e, e);
                    }finally {
                        mNativeExpressAd = null; // 重置引用
                    }
                }
            });
        }

        private synchronized NativeExpressAd getNativeExpressAd(Activity activity) throws Exception {
            if(mNativeExpressAd==null) {
                mNativeExpressAd = new AdxPlugin().getNativeExpressAd(activity);
                mNativeExpressAd.setOnAdEventListener(mOnAdEventListener);
                mNativeExpressAd.setContainerView(mContainerView);
                mNativeExpressAd.setSlotId(mSlotId);
                if(mSlotWidth>0 || mSlotHeight>0) mNativeExpressAd.setSlotViewSize(mSlotWidth, mSlotHeight);
            }
            return mNativeExpressAd;
        }
    }

    /**
     * Reward video agent: only listener and slot id are recorded, and there is no close, so the
     * plugin ad lives as long as the agent.
     */
    private static class RewardVideoAdAgent implements RewardVideoAd {

        private final Activity mActivity;

        private OnAdEventListener mOnAdEventListener = null;
        private String mSlotId = null;

        private RewardVideoAd mRewardVideoAd = null;

        private RewardVideoAdAgent(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void setOnAdEventListener(OnAdEventListener eventListener) {
            mOnAdEventListener = eventListener;
        }

        /**
         * Reports false until a load has created the plugin ad, then whatever the plugin reports;
         * the field is read without the getter's lock.
         */
        @Override
        public boolean getRewarded() {
            return mRewardVideoAd!=null ? mRewardVideoAd.getRewarded() : false;
        }

        @Override
        public void setSlotId(String slotId) {
            mSlotId = slotId;
        }

        @Override
        public void load() {
            Threads.MAIN.post(new Implementable("reward.video.load") {
                @Override
                protected void implement() {
                    try {
                        checkAdxApiInited();
                        getRewardVideoAd(mActivity).load();
                    }catch (Exception e) {
                        LOG.e(TAG, "load reward.video AD failed: " + e, e);
                        callbackOnException(mOnAdEventListener, e);
                    }
                }
            });
        }

        @Override
        public void show() {
            Threads.MAIN.post(new Implementable("reward.video.close") {
                @Override
                protected void implement() {
                    try {
                        // As in the other show methods, this does nothing before load has built
                        // the plugin ad.
                        if(mRewardVideoAd!=null) mRewardVideoAd.show();
                    }catch (Exception e) {
                        LOG.e(TAG, "close reward.video AD failed: " + e, e);
                        callbackOnException(mOnAdEventListener, e);
                    }
                }
            });
        }

        private synchronized RewardVideoAd getRewardVideoAd(Activity activity) throws Exception {
            if(mRewardVideoAd==null) {
                mRewardVideoAd = new AdxPlugin().getRewardVideoAd(activity);
                mRewardVideoAd.setOnAdEventListener(mOnAdEventListener);
                mRewardVideoAd.setSlotId(mSlotId);
            }
            return mRewardVideoAd;
        }
    }

    /**
     * Splash agent: load only, with no show or close; the container and skip view are handed to
     * the plugin at creation, and that plugin ad is kept for the agent's lifetime.
     */
    private static class SplashAdAgent implements SplashAd {

        private final Activity mActivity;

        private OnAdEventListener mOnAdEventListener = null;
        private ViewGroup mContainerView = null;
        private TextView mSkipView = null;
        private String mSlotId = null;

        private SplashAd mSplashAd = null;

        private SplashAdAgent(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void setOnAdEventListener(OnAdEventListener eventListener) {
            mOnAdEventListener = eventListener;
        }

        @Override
        public void setContainerView(ViewGroup containerView) {
            mContainerView = containerView;
        }

        @Override
        public void setSkipView(TextView skipView) {
            mSkipView = skipView;
        }

        @Override
        public void setSlotId(String slotId) {
            mSlotId = slotId;
        }

        @Override
        public void load() {
            Threads.MAIN.post(new Implementable("splash.load") {
                @Override
                protected void implement() {
                    try {
                        checkAdxApiInited();
                        getSplashAd(mActivity).load();
                    }catch (Exception e) {
                        LOG.e(TAG, "load splash AD failed: " + e, e);
                        callbackOnException(mOnAdEventListener, e);
                    }
                }
            });
        }

        /**
         * Built once per agent; later setter calls never reach it because nothing here resets
         * mSplashAd.
         */
        private synchronized SplashAd getSplashAd(Activity activity) throws Exception {
            if(mSplashAd==null) {
                mSplashAd = new AdxPlugin().getSplashAd(activity);
                mSplashAd.setOnAdEventListener(mOnAdEventListener);
                mSplashAd.setContainerView(mContainerView);
                mSplashAd.setSkipView(mSkipView);
                mSplashAd.setSlotId(mSlotId);
            }
            return mSplashAd;
        }
    }

}
