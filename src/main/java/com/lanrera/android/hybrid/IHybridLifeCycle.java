package com.lanrera.android.hybrid;

import android.content.Intent;

/**
 * 主要用于生命周期回调
 */
interface IHybridLifeCycle {

    /**
     * 设置webView
     */
    void configAll(Intent argsJsonNode);

    /**
     * 页面跳转时的处理
     * @return 是否能处理
     */
    boolean handleUrl(String host, String url);

    /**
     * @see Activity#onDestroy()
     */
    void onDestroy();

    /**
     * @see Activity#onResume()
     */
    void onResume();

    /**
     * @see Activity#onPause()
     */
    void onPause();

    /**
     * @see Activity#onBackPressed()
     */
    void onBackPressed();

    /**
     * @see Activity#onActivityResult(int, int, Intent)
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
