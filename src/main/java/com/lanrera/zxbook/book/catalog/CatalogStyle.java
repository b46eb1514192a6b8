/*
 * Describes the colors and drawable IDs a catalog screen is painted with, and offers a static
 * factory that maps an integer type to one of three implementations.
 */
package com.lanrera.zxbook.book.catalog;

public interface CatalogStyle {

    /**
     * 根据type创建不同的样式
     */
    static CatalogStyle createStyle(int catalogType) {
        // Type 1 yields ThemeCatalogStyle and type 2 yields NightCatalogStyle; any other value,
        // such as 0 or 7, falls back to LightCatalogStyle.
        switch (catalogType) {
            case 1:
                return new ThemeCatalogStyle();
            case 2:
                return new NightCatalogStyle();
            default:
                return new LightCatalogStyle();
        }
    }

    /**
     * 背景色
     */
    int getBackgroundColor();

    /**
     * 高亮色
     */
    int getHighlightColor();

    /**
     * 副标题颜色
     */
    int getSecondaryTextColor();

    /**
     * 弹框背景
     */
    int getDialogBackground();

    /**
     * 书签图标
     */
    int getBookmarkIcon();
}
