/*
 * Keeps at most one native express ad shown in a caller-supplied container, through a process-wide
 * singleton created by the holder class. Each load first closes and forgets any current ad, then
 * builds a new one for the fixed slot, loads and shows it, and stores it only if no step threw;
 * close releases it. Both methods are synchronized on the singleton, so a load and a close never
 * interleave.
 */
package com.mirenor.client.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.obmevel.android.ad.AdxApi;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.common.log.LOG;

public class NativeExpressAdHelper {

    private static final String TAG = "NativeExpressAdHelper";

    private NativeExpressAd mNativeExpressAd;

    private NativeExpressAdHelper() {
    }

    public static NativeExpressAdHelper getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void load(Activity activity, ViewGroup containerView) {
        try {
            close();

            if (mNativeExpressAd == null) {
                LOG.i(TAG, "load native express AD ...");
                NativeExpressAd nativeExpressAd = AdxApi.getNativeExpressAd(activity);
                nativeExpressAd.setSlotId(Slots.SLOTID_NATIVE_EXPRESS);
                nativeExpressAd.setContainerView(containerView);
                nativeExpressAd.setOnAdEventListener(new NativeExpressAdEventListener());
                nativeExpressAd.load(1);
                nativeExpressAd.show();
                containerView.setVisibility(View.VISIBLE);
                mNativeExpressAd = nativeExpressAd;
            }
        } catch (Throwable e) {
            LOG.e(TAG, "load native express AD failed: " + e, e);
        }
    }

    public synchronized void close() {
        if (mNativeExpressAd != null) {
            mNativeExpressAd.close();
            mNativeExpressAd = null;
        }
    }

    /**
     * Events are only logged; an error does not clear mNativeExpressAd, so the ad stays held until
     * the next load or close.
     */
    private class NativeExpressAdEventListener implements OnAdEventListener {

        @Override
        public void onError(Exception e) {
            LOG.e(TAG, "on native express AD error: " + e);
        }

        @Override
        public void onClosed() {
            LOG.i(TAG, "on native express AD closed ...");
        }
    }

    /**
     * Initialization-on-demand holder: class loading creates the instance on the first getInstance
     * call, with no explicit locking.
     */
    private static class Holder {
        private static final NativeExpressAdHelper INSTANCE = new NativeExpressAdHelper();
    }
}
