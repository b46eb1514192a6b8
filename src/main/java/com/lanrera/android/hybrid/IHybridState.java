package com.lanrera.android.hybrid;

/**
 * 定义当webview 在extraview状态下，需要显示的内容
 */

public interface IHybridState {
    /**
     * 加载中
     */
    void onLoading();

    /**
     * 网络问题
     */
    void onNoNetwork();

    /**
     * 其他类型错误
     */
    void onFail();

    /**
     * 空数据
     */
    void onEmpty();
}
