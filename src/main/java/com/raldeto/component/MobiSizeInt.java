/*
 * Size constants for native banners: the positive values are heights, and -1 stands for matching
 * the width.
 */
package com.raldeto.component;

/**
 * 原生 banner 广需要使用
 */
interface MobiSizeInt {
    int HEIGHT_50_INT = 50;
    int HEIGHT_90_INT = 90;
    int HEIGHT_250_INT = 250;
    /**
     * 宽度
     */
    int MATCH_VIEW_INT = -1;

    int HEIGHT_280_INT = 280;
}
