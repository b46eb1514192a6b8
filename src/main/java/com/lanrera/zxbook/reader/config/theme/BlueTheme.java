/*
 * Blue reader theme that supplies the four base colors (background, menu background, primary,
 * minor) from blue color resources, plus a blue menu popup, and inherits everything else from
 * DayTheme. Each getter reads its resource on every call; nothing is cached.
 */
package com.lanrera.zxbook.reader.config.theme;

import android.graphics.drawable.Drawable;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

public class BlueTheme extends DayTheme {

    @Override
    protected int getBgColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_bg_blue);
    }

    @Override
    protected int getMenuBgColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_menu_bg_blue);
    }

    @Override
    protected int getPrimaryColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_primary_blue);
    }

    @Override
    protected int getMinorColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_minor_blue);
    }

    @Override
    public Drawable getMenuPopupDrawable() {
        return ResourceUtil.getDrawable(R.drawable.zx_bg_reader_menu_popup_blue);
    }
}
