/*
 * Pink variant of the day theme that replaces the four base colors, the menu popup drawable and
 * the battery icon, switching to the dark battery icon that DayTheme does not use. It inherits the
 * rest, including the lazily cached shadows, and PinkSceneTheme builds on it.
 */
package com.lanrera.zxbook.reader.config.theme;

import android.graphics.drawable.Drawable;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

public class PinkTheme extends DayTheme {
    PinkTheme() {

    }

    @Override
    protected int getBgColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_bg_pink);
    }

    @Override
    protected int getMenuBgColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_menu_bg_pink);
    }

    @Override
    protected int getPrimaryColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_primary_pink);
    }

    @Override
    protected int getMinorColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_minor_pink);
    }

    @Override
    public int getBatteryIconRes() {
        return R.drawable.zx_reader_ic_battery_dark;
    }

    @Override
    public Drawable getMenuPopupDrawable() {
        return ResourceUtil.getDrawable(R.drawable.zx_bg_reader_menu_popup_pink);
    }
}
