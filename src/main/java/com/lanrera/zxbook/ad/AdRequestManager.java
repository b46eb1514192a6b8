/*
 * Tracks at most two requests for one ad slot: the one still loading and the one whose ad is
 * shown. Lifecycle and theme calls reach only the shown request, and releaseAll frees both and
 * clears the slot.
 */
package com.lanrera.zxbook.ad;

import com.lanrera.android.ad.base.AdRequest;

/**
 * 管理一个广告位的请求：正在加载的请求和已展示的请求；新请求展示时释放旧的，页面生命周期和主题转给它们
 */
public class AdRequestManager {
    private AdRequest mPendingRequest;
    private AdRequest mActiveRequest;

    /**
     * The request AdLoader.load returned; it stays until it succeeds, fails or all are released.
     */
    public void setPendingRequest(AdRequest request) {
        mPendingRequest = request;
    }

    /**
     * A request whose ad is now shown; the one shown before it is released.
     */
    public void activateRequest(AdRequest request) {
        // Activating the request that is already shown keeps it, so a shown ad is never released
        // by its own activation.
        if (mActiveRequest != null && mActiveRequest != request) {
            mActiveRequest.release();
        }
        mActiveRequest = request;
    }

    /**
     * A request that failed or whose ad was closed.
     */
    public void onRequestClosed(AdRequest request) {
        if (request == null) {
            return;
        }
        // Released even when it is not the active one, for example a request that failed while
        // still loading.
        request.release();
        if (request == mActiveRequest) {
            mActiveRequest = null;
        }
    }

    /**
     * Both fields end up null, so later lifecycle and theme calls do nothing until a request is
     * activated again.
     */
    public void releaseAll() {
        if (mPendingRequest != null) {
            mPendingRequest.release();
            mPendingRequest = null;
        }
        if (mActiveRequest != null) {
            mActiveRequest.release();
            mActiveRequest = null;
        }
    }

    public void onResume() {
        if (mActiveRequest != null) {
            mActiveRequest.onResume();
        }
    }

    public void onPause() {
        if (mActiveRequest != null) {
            mActiveRequest.onPause();
        }
    }

    public void setTheme(boolean night) {
        if (mActiveRequest != null) {
            mActiveRequest.setTheme(night);
        }
    }
}
