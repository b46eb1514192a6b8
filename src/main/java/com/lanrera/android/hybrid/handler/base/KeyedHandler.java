package com.lanrera.android.hybrid.handler.base;

/**
 * 提供组件key的接口
 *
 */
public interface KeyedHandler {
    /**
     * 获取组件名
     *
     * @return 组件名
     */
    String getHandlerKey();
}
