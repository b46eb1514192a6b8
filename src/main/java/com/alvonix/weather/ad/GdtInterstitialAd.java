/*
 * Wraps one interstitial ad. load() reads a placement id from app metadata and starts an
 * asynchronous request. show() either displays the ad at once or records a pending request, which
 * onADReceive() carries out once the SDK reports the ad is ready. The two flags mAdLoaded and
 * mNeedShowAd are the state shared between caller calls and SDK callbacks, so show() may come
 * before or after loading completes. destroy() detaches and releases the ad; after that, every
 * display path finds the ad field null and does nothing. The other callbacks only log.
 */
package com.alvonix.weather.ad;

import android.app.Activity;

import com.quarivik.android.common.utils.LOG;
import com.alvonix.weather.utils.GSONUtils;
import com.alvonix.weather.utils.MetaUtils;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

public class GdtInterstitialAd implements UnifiedInterstitialADListener {
    private static final String TAG = "GdtInterstitialAd";

    private final Activity mActivity;

    public GdtInterstitialAd(Activity activity) {
        mActivity = activity;
    }

    /**
     * Null until load() constructs the ad, and set back to null when construction throws or
     * destroy() runs; both display paths check it first.
     */
    private UnifiedInterstitialAD mUnifiedInterstitialAD;
    /**
     * Set only by onADReceive(), and never cleared, just like mNeedShowAd.
     */
    private boolean mAdLoaded = false;
    private boolean mNeedShowAd = false;

    public void load() {
        try {
            // Falls back to an empty string when the metadata key is absent, and the value is
            // passed to the SDK unchanged.
            String posId = MetaUtils.getMetaAsString(mActivity, "GDT_POSID_INTERSTITIAL", "");
            LOG.i(TAG, "get interstitial AD: posId=" + posId);
            mUnifiedInterstitialAD = new UnifiedInterstitialAD(mActivity, posId, this);
            mUnifiedInterstitialAD.loadAD();
        } catch (Exception e) {
            LOG.i(TAG, "get interstitial AD failed: e=" + e);
            // Leaving the field null turns a later show() into a no-op rather than letting it
            // touch a half-built ad.
            mUnifiedInterstitialAD = null;
        }
    }

    public void show() {
        // Without a successful load() the field is null and the request is silently dropped.
        if (mUnifiedInterstitialAD != null) {
            if (mAdLoaded) {
                showAsPopupWindow();
            } else {
                // Deferred: onADReceive() checks this flag and displays the ad when it arrives.
                mNeedShowAd = true;
            }
        }
    }

    public void loadAndShow() {
        // load() must come first so the ad field is set; if the ad has not been received yet,
        // show() only records the pending flag.
        load();
        show();
    }

    public void destroy() {
        UnifiedInterstitialAD interstitialAD = mUnifiedInterstitialAD;
        // The field is cleared before releasing, so a callback arriving during close() or
        // destroy() finds null and skips display.
        mUnifiedInterstitialAD = null;
        if (interstitialAD != null) {
            // Any Throwable from closing or destroying is swallowed, so destroy() never throws.
            try {
                interstitialAD.close();
                interstitialAD.destroy();
            } catch (Throwable t) {
            }
        }
    }

    private void showAsPopupWindow() {
        if (mUnifiedInterstitialAD != null) {
            mUnifiedInterstitialAD.showAsPopupWindow(mActivity);
        }
    }

    @Override
    public void onADReceive() {
        LOG.i(TAG, "on AD receive ...");

        // Set before the pending check, so a show() made after this point displays directly
        // instead of deferring.
        mAdLoaded = true;

        if (mNeedShowAd && mUnifiedInterstitialAD != null) {
            showAsPopupWindow();
        }
    }

    @Override
    public void onVideoCached() {
        LOG.i(TAG, "on video cached ...");
    }

    @Override
    public void onNoAD(AdError error) {
        LOG.e(TAG, "on no AD: " + GSONUtils.toJsonSafe(error));
    }

    @Override
    public void onADOpened() {
        LOG.i(TAG, "on AD opened ...");
    }

    @Override
    public void onADExposure() {
        LOG.i(TAG, "on AD exposure ...");
    }

    @Override
    public void onADClicked() {
        LOG.i(TAG, "on AD clicked ...");
    }

    @Override
    public void onADLeftApplication() {
        LOG.i(TAG, "on AD left application ...");
    }

    @Override
    public void onADClosed() {
        LOG.i(TAG, "on AD closed ...");
    }
}
