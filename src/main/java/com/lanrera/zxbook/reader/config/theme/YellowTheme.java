/*
 * Yellow variant of the day theme, shaped like PinkTheme: new background, menu, primary and minor
 * colors, a yellow menu popup and the dark battery icon. Every other value is inherited, such as
 * the black text color that DayTheme makes final.
 */
package com.lanrera.zxbook.reader.config.theme;

import android.graphics.drawable.Drawable;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

public class YellowTheme extends DayTheme {
    YellowTheme() {
    }

    @Override
    protected int getBgColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_bg_yellow);
    }

    @Override
    protected int getMenuBgColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_menu_bg_yellow);
    }

    @Override
    protected int getPrimaryColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_primary_yellow);
    }

    @Override
    protected int getMinorColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_minor_yellow);
    }

    @Override
    public int getBatteryIconRes() {
        return R.drawable.zx_reader_ic_battery_dark;
    }

    @Override
    public Drawable getMenuPopupDrawable() {
        return ResourceUtil.getDrawable(R.drawable.zx_bg_reader_menu_popup_yellow);
    }
}
