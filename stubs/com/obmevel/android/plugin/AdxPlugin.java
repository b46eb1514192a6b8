// Stand-in for the ad exchange plug-in that AdxApiInit and AdxApi load (com.obmevel.android.plugin.AdxPlugin): no ads are served; each ad reports closed when shown, a reward video as rewarded.
package com.obmevel.android.plugin;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmevel.android.api.BannerAd;
import com.obmevel.android.api.InterstitialAd;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.api.RewardVideoAd;
import com.obmevel.android.api.SplashAd;

public class AdxPlugin {
    private static volatile boolean sInited;

    public void init(Context context, String mediaKey, String channel, String slotAssetsName) {
        sInited = true;
    }

    public BannerAd getBannerAd(Activity activity) {
        return new Ad();
    }

    public InterstitialAd getInterstitialAd(Activity activity) {
        return new Ad();
    }

    public NativeExpressAd getNativeExpressAd(Activity activity) {
        return new Ad();
    }

    public RewardVideoAd getRewardVideoAd(Activity activity) {
        return new Ad();
    }

    public SplashAd getSplashAd(Activity activity) {
        return new Ad();
    }

    private static class Ad implements BannerAd, InterstitialAd, NativeExpressAd, RewardVideoAd, SplashAd {
        private OnAdEventListener mListener;
        private boolean mSplash;
        private boolean mRewarded;

        @Override
        public void setOnAdEventListener(OnAdEventListener eventListener) {
            mListener = eventListener;
        }

        @Override
        public void setContainerView(ViewGroup containerView) {
        }

        @Override
        public void setSkipView(TextView skipView) {
            mSplash = true;
        }

        @Override
        public void setSlotViewSize(int width, int height) {
        }

        @Override
        public void setSlotId(String slotId) {
        }

        @Override
        public boolean getRewarded() {
            return mRewarded;
        }

        @Override
        public void load() {
            if (!sInited) {
                throw new IllegalStateException("plugin not initialized");
            }
            if (mSplash) {
                closed();
            }
        }

        @Override
        public void load(int count) {
            load();
        }

        @Override
        public void refresh() {
        }

        @Override
        public void show() {
            mRewarded = true;
            closed();
        }

        @Override
        public void close() {
        }

        private void closed() {
            if (mListener != null) {
                mListener.onClosed();
            }
        }
    }
}
