/*
 * Follows the light style except for the background, which it takes from the reader's current
 * theme on each call.
 */
package com.lanrera.zxbook.book.catalog;

import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;

public class ThemeCatalogStyle extends LightCatalogStyle {

    @Override
    public int getBackgroundColor() {
        return getReaderTheme().getPageBackgroundColor();
    }

    /**
     * Reads ReadingConfig on every call, so a theme change is picked up without recreating the
     * style.
     */
    public ReaderTheme getReaderTheme() {
        return ReadingConfig.getInstance().getTheme();
    }
}
