package com.raldeto.common;

/**
 * SDK初始化完成回调接口
 */
public interface SdkInitializationListener {
    /** 初始化完成 */
    void onInitializationFinished();
}
