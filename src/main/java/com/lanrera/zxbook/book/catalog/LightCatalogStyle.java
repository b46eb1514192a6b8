/*
 * Supplies the light catalog palette: background, highlight and secondary text colors are resolved
 * through ResourceUtil, and the day-variant dialog and bookmark drawables are returned as IDs.
 */
package com.lanrera.zxbook.book.catalog;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

public class LightCatalogStyle implements CatalogStyle {

    @Override
    public int getBackgroundColor() {
        return ResourceUtil.getColor2(R.color.zx_white);
    }

    @Override
    public int getHighlightColor() {
        return ResourceUtil.getColor2(R.color.zx_text_color_red);
    }

    @Override
    public int getSecondaryTextColor() {
        return ResourceUtil.getColor2(R.color.zx_text_color_black_40);
    }

    @Override
    public int getDialogBackground() {
        // The two drawable getters return resource IDs, not resolved colors, so callers must load
        // them as drawables.
        return R.drawable.zx_reader_dialog_bg;
    }

    @Override
    public int getBookmarkIcon() {
        return R.drawable.zx_ic_bookmark_small;
    }
}
