package com.lanrera.android.ad.base;

import android.content.Context;

/**
 * 广告交互接口
 */
public interface AdInteraction {

    /**
     * 跳转网页
     *
     * @param url
     */
    void startWebsite(Context context, String url);
}
