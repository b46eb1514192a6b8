/*
 * Public interstitial ad object that forwards every call to a MobiIntersProxy built in the
 * constructor, passing false wherever the proxy takes a local flag so the proxy itself picks the
 * plugin or bundled implementation.
 */
package com.raldeto.component;

import android.app.Activity;

import com.raldeto.export.IntersListener;

import java.util.Map;

/**
 * 插屏广告对象
 */
public class MobiInters {
    private final MobiIntersProxy intersProxy;

    public MobiInters(Activity activity, String adUnitId) {
        this.intersProxy = new MobiIntersProxy(activity, adUnitId);
    }

    public void setIntersListener(IntersListener listener) {
        intersProxy.setIntersListener(listener, false);
    }

    /** 插屏是否准备就绪 */
    public boolean isReady() {
        return intersProxy.isReady(false);
    }

    /**
     * 广告请求携带的用户数据
     *
     * @param userKeyWords key:用户数据名称
     */
    public void setUserDataKeyWords(final Map<String, String> userKeyWords) {
        // A null map is ignored, so keywords set earlier stay in effect for the next load.
        if (null == userKeyWords) {
            return;
        }
        intersProxy.setUserDataKeyWords(userKeyWords);
    }

    public void load() {
        intersProxy.load(false);
    }

    public void show() {
        intersProxy.show();
    }

    public void destroy() {
        intersProxy.destroy();
    }

    public Activity getActivity() {
        return intersProxy.getActivity();
    }
}
