/*
 * Abstract base for reader themes that derives most ReaderTheme values from four colors each
 * subclass supplies: background, menu background, primary and minor. The final getters map the
 * text, title, caption and bar-text colors onto those four, so a subclass changes them only by
 * changing the four colors. Non-final getters such as page background, toolbar color, night mode
 * and ad background can be overridden. The ThemeEnum constructor fills in themeEnum through
 * setTheme.
 */
package com.lanrera.zxbook.reader.config.theme;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.ColorUtils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

public abstract class BaseTheme implements ReaderTheme {
    ThemeEnum themeEnum;

    protected abstract int getBgColor();

    protected abstract int getMenuBgColor();

    protected abstract int getPrimaryColor();

    protected abstract int getMinorColor();

    /**
     * 0xCC is 204 of 255, about 80% opacity. The other helpers use 0x99 (153, 60%), 0x66 (102,
     * 40%) and 0x33 (51, 20%), and each keeps the minor color's RGB.
     */
    protected final int getColorAlpha80() {
        return ColorUtils.setAlphaComponent(getMinorColor(), 0xCC);
    }

    protected final int getColorAlpha60() {
        return ColorUtils.setAlphaComponent(getMinorColor(), 0x99);
    }

    protected final int getColorAlpha40() {
        return ColorUtils.setAlphaComponent(getMinorColor(), 0x66);
    }

    protected final int getColorAlpha20() {
        return ColorUtils.setAlphaComponent(getMinorColor(), 0x33);
    }

    @Override
    public final int getDefaultTextColor() {
        return getBgColor();
    }

    @Override
    public final int getTitleColor() {
        return getMenuBgColor();
    }

    @Override
    public final int getCaptionColor() {
        return getMenuBgColor();
    }

    @Override
    public final int getBarTextColor() {
        return getPrimaryColor();
    }

    @Override
    public int getPageBackgroundColor() {
        // Replaces the primary color's alpha with 0xCC, so a fully opaque primary comes out about
        // 80% opaque.
        return ColorUtils.setAlphaComponent(getPrimaryColor(), 0xCC);
    }

    @Override
    public int getToolbarColor() {
        return getPrimaryColor();
    }

    @Override
    public boolean isNightMode() {
        return false;
    }

    @Override
    public int getBottomAdBackgroundColor() {
        return getBgColor();
    }

    @Override
    public ThemeEnum getThemeEnum() {
        return themeEnum;
    }

    @Override
    public void setTheme(ThemeEnum themeEnum) {
        this.themeEnum = themeEnum;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return ResourceUtil.getDrawable(R.drawable.zx_bg_book_cover);
    }

    @Override
    public int getShadowAlpha() {
        return R.drawable.zx_ic_reader_foot_add_booshelf;
    }

    @Override
    public int getIndicatorBgColor() {
        return ResourceUtil.getColor2(R.color.zx_color_red_100);
    }
}
