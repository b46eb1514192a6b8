/*
 * Pink theme with a full-page scene picture. It keeps PinkTheme's background and minor colors but
 * swaps in its own primary color, menu background, bottom ad background, menu popup and bookmark
 * icons. The scene image is chosen on each call from the landscape flag in ReadingConfig, so it
 * tracks the current orientation rather than the one at construction.
 */
package com.lanrera.zxbook.reader.config.theme;

import android.graphics.drawable.Drawable;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.utils.ResourceUtil;

public class PinkSceneTheme extends PinkTheme {

    @Override
    public int getSceneBackgroundRes() {
        // Landscape picks the _land drawable and anything else the _port one; both are real ids,
        // unlike the 0 that DayTheme returns.
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            return R.drawable.zx_ic_bg_pink_scene_land;
        } else {
            return R.drawable.zx_ic_bg_pink_scene_port;
        }
    }

    @Override
    public Drawable getBookmarkRemovedDrawable() {
        return ResourceUtil.getDrawable(R.drawable.zx_ic_bookmark_removed_pink_scene);
    }

    @Override
    public Drawable getBookmarkAddedDrawable() {
        return ResourceUtil.getDrawable(R.drawable.zx_ic_bookmark_added_pink_scene);
    }

    @Override
    public int getBottomAdBackgroundColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_bottom_ad_bg_pink_scene);
    }

    @Override
    protected int getPrimaryColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_primary_pink_scene);
    }

    @Override
    protected int getMenuBgColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_menu_bg_pink_scene);
    }

    @Override
    public Drawable getMenuPopupDrawable() {
        return ResourceUtil.getDrawable(R.drawable.zx_bg_reader_menu_popup_pink_scene);
    }
}
