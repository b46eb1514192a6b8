/*
 * Scene variant of the blue theme. It keeps BlueTheme's background and minor colors but supplies
 * its own primary and menu colors, background pictures, bookmark icons, ad background and popup
 * drawable.
 */
package com.lanrera.zxbook.reader.config.theme;

import android.graphics.drawable.Drawable;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.utils.ResourceUtil;

public class BlueSceneTheme extends BlueTheme {

    @Override
    public int getSceneBackgroundRes() {
        // Orientation is read from ReadingConfig on every call, so after a rotation the next call
        // returns the other picture; callers holding an earlier id must ask again to see the
        // change.
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            return R.drawable.zx_ic_bg_blue_scene_land;
        } else {
            return R.drawable.zx_ic_bg_blue_scene_port;
        }
    }

    @Override
    public Drawable getBookmarkRemovedDrawable() {
        return ResourceUtil.getDrawable(R.drawable.zx_ic_bookmark_removed_blue_scene);
    }

    @Override
    public Drawable getBookmarkAddedDrawable() {
        return ResourceUtil.getDrawable(R.drawable.zx_ic_bookmark_added_blue_scene);
    }

    @Override
    public int getBottomAdBackgroundColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_bottom_ad_bg_blue_scene);
    }

    @Override
    protected int getPrimaryColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_primary_blue_scene);
    }

    @Override
    protected int getMenuBgColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_menu_bg_blue_scene);
    }

    @Override
    public Drawable getMenuPopupDrawable() {
        return ResourceUtil.getDrawable(R.drawable.zx_bg_reader_menu_popup_blue_scene);
    }
}
