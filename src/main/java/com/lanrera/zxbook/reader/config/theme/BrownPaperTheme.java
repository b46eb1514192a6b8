/*
 * Paper-style theme built on YellowTheme. It swaps in the yellow_paper primary, menu and ad
 * background colors and popup drawable, adds a background picture chosen by orientation, and keeps
 * YellowTheme's background and minor colors.
 */
package com.lanrera.zxbook.reader.config.theme;

import android.graphics.drawable.Drawable;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.utils.ResourceUtil;

/**
 * @file 浅棕色主题
 */
public class BrownPaperTheme extends YellowTheme {
    /**
     * Package-private, so instances are created by code in this package, such as the BROWN_PAPER
     * constant.
     */
    BrownPaperTheme() {
    }

    @Override
    public int getSceneBackgroundRes() {
        // The orientation is checked on each call, so the returned id follows the current layout.
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            return R.drawable.zx_ic_bg_brown_paper_land;
        } else {
            return R.drawable.zx_ic_bg_brown_paper_port;
        }
    }

    @Override
    public int getBottomAdBackgroundColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_bottom_ad_bg_yellow_paper);
    }

    @Override
    protected int getPrimaryColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_primary_yellow_paper);
    }

    @Override
    protected int getMenuBgColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_menu_bg_yellow_paper);
    }

    @Override
    public Drawable getMenuPopupDrawable() {
        return ResourceUtil.getDrawable(R.drawable.zx_bg_reader_menu_popup_yellow_paper);
    }
}
