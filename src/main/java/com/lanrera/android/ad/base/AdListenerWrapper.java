/*
 * Wraps an AdListener so that each callback first records a stats event through the config's
 * EventBean and then forwards to the wrapped listener, if one is set. Each event carries
 * ad_request_type, which comes from the config's retry and skip flags. When AdLoader has attached
 * a RetryableAdRequest, a request error triggers a retry or skip load instead of reaching the
 * listener. Exposure also records a show time in AdRuleConfigManager for the group and code stored
 * in the EventBean.
 */
package com.lanrera.android.ad.base;

import com.lanrera.android.ad.base.config.AdRuleConfigManager;
import com.lanrera.android.ad.base.stats.EventBean;
import com.lanrera.android.logger.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * AdListener包一层，用来做统一的事件统计
 */
public class AdListenerWrapper<T extends AdListener> implements AdListener {
    /**
     * May be null; every forwarding method returns early in that case, but only after its event
     * has been recorded.
     */
    protected T mListener;
    private IAdConfig mAdConfig;
    /**
     * AdLoader.load attaches this only when the first doLoad returned a real request; while it is
     * null, errors pass straight to mListener.
     */
    private RetryableAdRequest mAdRequestWrapper;

    public AdListenerWrapper(IAdConfig adConfig) {
        this.mAdConfig = adConfig;
    }

    public EventBean getEventBean() {
        return mAdConfig.getEventBean();
    }

    /**
     * Package-private, so only loader code in this package can enable retry and skip handling.
     */
    void setAdRequestWrapper(RetryableAdRequest adRequest) {
        this.mAdRequestWrapper = adRequest;
    }

    public void setListener(T listener) {
        this.mListener = listener;
    }

    protected void onEvent(String eventName) {
        Map<String, String> extra = new HashMap<>();
        extra.put("ad_request_type", String.valueOf(getAdRequestType()));
        mAdConfig.getEventBean().onEvent(extra, eventName);
    }

    private void onEvent(String eventName, int adErrorCode, String adErrorMsg) {
        Map<String, String> extra = new HashMap<>();
        extra.put("ad_error_code", String.valueOf(adErrorCode));
        extra.put("ad_error_msg", adErrorMsg);
        extra.put("ad_request_type", String.valueOf(getAdRequestType()));
        mAdConfig.getEventBean().onEvent(extra, eventName);
    }

    /**
     * Adds ad_request_type to the caller's map in place, so a map passed to onAdStats gains that
     * key.
     */
    private void onEvent(String eventName, Map<String, String> extra) {
        Map<String, String> newExtra = extra;
        if (newExtra == null) {
            newExtra = new HashMap<>();
        }
        newExtra.put("ad_request_type", String.valueOf(getAdRequestType()));
        mAdConfig.getEventBean().onEvent(newExtra, eventName);
    }

    /**
     * 0：普通请求，1：重试，2：跳过
     */
    private int getAdRequestType() {
        // Retry is checked first, so a config flagged as both retry and skip reports 1.
        if (mAdConfig.isRetry()) {
            return 1;
        }
        if (mAdConfig.isSkip()) {
            return 2;
        }
        return 0;
    }

    @Override
    public void onAdRequest() {
        onEvent("ad_request");
        if (null == mListener) {
            return;
        }
        mListener.onAdRequest();
    }

    @Override
    public void onAdRequestSuccess(AdRequest adRequest) {
        onEvent("ad_request_success");
        if (null == mListener) {
            return;
        }
        mListener.onAdRequestSuccess(adRequest);
    }

    @Override
    public void onAdRequestError(int errorCode, String errorMsg, AdRequest adRequest) {
        Logger.d("ZxAdLogger", "AdListenerWrapper --- onAdRequestError() called with: errorCode = [" + errorCode + "], errorMsg = [" + errorMsg + "], adConfig : " + mAdConfig);
        onEvent("ad_error", errorCode, errorMsg);
        if (null == mListener) {
            return;
        }
        if (mAdRequestWrapper == null) {
            mListener.onAdRequestError(errorCode, errorMsg, adRequest);
        } else {
            boolean retry = mAdConfig.canRetry();
            if (retry) {
                mAdRequestWrapper.retryLoad(mAdConfig);
                return;
            }
            boolean skip = mAdConfig.canSkip();
            if (skip) {
                mAdRequestWrapper.skipLoad(mAdConfig);
                return;
            }
            mListener.onAdRequestError(errorCode, errorMsg, adRequest);
        }
    }

    @Override
    public void onAdClicked() {
        onEvent("ad_clicked");
        if (null == mListener) {
            return;
        }
        mListener.onAdClicked();
    }

    @Override
    public void onAdExposed() {
        onEvent("ad_exposed");
        // Counts the show against the group and code that doLoad stored in the EventBean, even
        // when no listener is attached.
        AdRuleConfigManager.getInstance().addShowTime(mAdConfig.getEventBean().mAdGroup, mAdConfig.getEventBean().mAdCode);
        if (null == mListener) {
            return;
        }
        mListener.onAdExposed();
    }

    @Override
    public void onAdStats(String eventName, Map<String, String> extras) {
        onEvent(eventName, extras);
    }
}
