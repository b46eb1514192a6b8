/*
 * Green variant of the day theme that replaces the four base colors and the menu popup drawable
 * and inherits everything else from DayTheme. As a result, forwarding getters such as
 * getProgressColor and getSelectedBackgroundColor come out green without being overridden here.
 */
package com.lanrera.zxbook.reader.config.theme;

import android.graphics.drawable.Drawable;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

public class GreenTheme extends DayTheme {
    /**
     * Package-private, like the DayTheme constructor.
     */
    GreenTheme() {
    }

    @Override
    protected int getBgColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_bg_green);
    }

    @Override
    protected int getMenuBgColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_menu_bg_green);
    }

    @Override
    protected int getPrimaryColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_primary_green);
    }

    @Override
    protected int getMinorColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_minor_green);
    }

    @Override
    public Drawable getMenuPopupDrawable() {
        return ResourceUtil.getDrawable(R.drawable.zx_bg_reader_menu_popup_green);
    }
}
