/*
 * Wraps one live ad request and can swap it for a fresh load. Lifecycle and theme calls go to
 * whatever request is current. retryLoad and skipLoad release the old request, update the config,
 * then store the request AdLoader.doLoad returns. After release, the instance never loads again.
 */
package com.lanrera.android.ad.base;

/**
 * 包装一次广告请求，支持重试或跳过后重新加载.
 */
public final class RetryableAdRequest implements AdRequest {

    private AdRequest request;
    /**
     * Set once by release and never cleared, so it blocks any later retry or skip load.
     */
    private boolean released;

    public RetryableAdRequest(AdRequest request) {
        this.request = request;
    }


    @Override
    public void release() {
        released = true;
        if (request != null) {
            request.release();
        }
    }

    @Override
    public void onResume() {
        if (request != null) {
            request.onResume();
        }
    }

    @Override
    public void onPause() {
        if (request != null) {
            request.onPause();
        }
    }

    @Override
    public void setTheme(boolean isNight) {
        if (request != null) {
            request.setTheme(isNight);
        }
    }

    /**
     * The old request is released before the config counters advance, and the counters advance
     * before doLoad runs. The new request then replaces the field.
     */
    public final void retryLoad(IAdConfig config) {
        if (released) {
            return;
        }
        if (request != null) {
            request.release();
        }
        config.onRetry();
        request = AdLoader.doLoad(config, true, false);
    }

    /**
     * Same sequence as retryLoad, but it calls onSKip and passes the two doLoad flags the other
     * way round.
     */
    public final void skipLoad(IAdConfig config) {
        if (released) {
            return;
        }
        if (request != null) {
            request.release();
        }
        config.onSKip();
        request = AdLoader.doLoad(config, false, true);
    }
}
