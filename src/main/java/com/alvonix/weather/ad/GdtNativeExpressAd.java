/*
 * Loads one native express ad at full width with height value 300 and places it in a container the
 * caller supplies. setContainer() must be called before the load completes. onADLoaded() then
 * releases any previously held view, empties and hides the container, adds the first returned
 * view, renders it and keeps it in mNativeExpressADView so a later load or destroy() can release
 * it. If the container is null, the loaded views are neither shown nor kept. onADClosed() empties
 * and hides the container without destroying the view, and the other callbacks only log.
 */
package com.alvonix.weather.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.quarivik.android.common.utils.LOG;
import com.alvonix.weather.utils.GSONUtils;
import com.alvonix.weather.utils.MetaUtils;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class GdtNativeExpressAd implements NativeExpressAD.NativeExpressADListener {
    private static final String TAG = "GdtNativeExpressAd";

    private final Activity mActivity;

    public GdtNativeExpressAd(Activity activity) {
        mActivity = activity;
    }

    /**
     * May stay null, in which case loaded ads are dropped.
     */
    private ViewGroup mContainer;
    /**
     * The one view currently placed in the container, or null; the next load and destroy() both
     * release it.
     */
    private NativeExpressADView mNativeExpressADView;

    public void setContainer(ViewGroup container) {
        mContainer = container;
    }

    public void load() {
        try {
            // An empty string is used when the metadata key is missing.
            String posId = MetaUtils.getMetaAsString(mActivity, "GDT_POSID_NATIVE", "");
            LOG.i(TAG, "get native AD: posId=" + posId);
            NativeExpressAD nativeExpressAD = new NativeExpressAD(mActivity, getADSize(), posId, this);
            // Requests a single ad; onADLoaded() would use only the first view anyway.
            nativeExpressAD.loadAD(1);
        } catch (Exception e) {
            // Failure is only logged; the container and the held view are left as they were.
            LOG.e(TAG, "get native AD failed: e=" + e);
        }
    }

    public void destroy() {
        destroyNativeExpressADView();
    }

    private ADSize getADSize() {
        return new ADSize(ADSize.FULL_WIDTH, 300);
    }

    private void destroyNativeExpressADView() {
        try {
            // Exceptions from the SDK destroy are ignored and the field is cleared regardless, so
            // a second call finds null and does nothing.
            if (mNativeExpressADView != null) {
                LOG.i(TAG, "destroy AD view: view=" + mNativeExpressADView);
                mNativeExpressADView.destroy();
            }
        } catch (Exception e) {
        }
        mNativeExpressADView = null;
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        // A null list is treated as zero views, so nothing below dereferences it.
        int sz = list == null ? 0 : list.size();
        LOG.i(TAG, "get AD loaded: views=" + sz);
        // The old view is released even when the new list is empty or there is no container, so at
        // most one view is held at a time.
        destroyNativeExpressADView();
        if (mContainer != null) {
            // Only a non-empty container is cleared and hidden; an already empty one keeps its
            // current visibility when zero views arrive.
            if (mContainer.getChildCount() > 0) {
                mContainer.removeAllViews();
                mContainer.setVisibility(View.GONE);
            }

            if (sz > 0) {
                mContainer.setVisibility(View.VISIBLE);
                // Only the first view is used; any extra views are neither added nor tracked for
                // release.
                NativeExpressADView view = list.get(0);
                LOG.i(TAG, "render AD: view=" + view);
                // The view is attached to the container before render(), so rendering happens in
                // place at match-parent size.
                mContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                view.render();
                mNativeExpressADView = view;
            }
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        LOG.e(TAG, "on render fail: view=" + nativeExpressADView);
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        LOG.i(TAG, "on render success: view=" + nativeExpressADView);
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        LOG.i(TAG, "on AD exposure: view=" + nativeExpressADView);
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        LOG.i(TAG, "on AD clicked: view=" + nativeExpressADView);
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        LOG.i(TAG, "on AD closed: view=" + nativeExpressADView);
        // Closing removes the view from the container but does not destroy it; the next load or
        // destroy() releases it.
        if (mContainer != null) {
            if (mContainer.getChildCount() > 0) {
                mContainer.removeAllViews();
                mContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        LOG.i(TAG, "on AD left application: view=" + nativeExpressADView);
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
        LOG.i(TAG, "on AD open overlay: view=" + nativeExpressADView);
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
        LOG.i(TAG, "on AD close overlay: view=" + nativeExpressADView);
    }

    @Override
    public void onNoAD(AdError adError) {
        LOG.i(TAG, "on no AD: err=" + GSONUtils.toJsonSafe(adError));
    }
}
