package com.lanrera.zxbook.reader.config;

/**
 * 自动阅读的动画效果
 */
public enum AutoAnimation {
    /**
     * 覆盖式
     */
    COVER,
    /**
     * 位移式
     */
    MOVE
}
