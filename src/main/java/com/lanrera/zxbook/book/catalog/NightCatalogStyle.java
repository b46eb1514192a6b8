/*
 * Supplies the night catalog palette: colors are resolved through ResourceUtil, and the dialog and
 * bookmark getters return the night drawable resource IDs.
 */
package com.lanrera.zxbook.book.catalog;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

public class NightCatalogStyle implements CatalogStyle {

    @Override
    public int getBackgroundColor() {
        return ResourceUtil.getColor2(R.color.zx_color_black_1a);
    }

    @Override
    public int getHighlightColor() {
        // Highlight uses the same red resource as LightCatalogStyle, so only the background,
        // secondary text and drawables differ between the two.
        return ResourceUtil.getColor2(R.color.zx_text_color_red);
    }

    @Override
    public int getSecondaryTextColor() {
        return ResourceUtil.getColor2(R.color.zx_color_white_40);
    }

    @Override
    public int getDialogBackground() {
        return R.drawable.zx_reader_dialog_bg_night;
    }

    @Override
    public int getBookmarkIcon() {
        return R.drawable.zx_ic_bookmark_small_night;
    }
}
