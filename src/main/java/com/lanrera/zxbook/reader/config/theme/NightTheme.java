/*
 * Dark theme held by the DARK constant. It supplies dark resources for the four base colors and
 * overrides many DayTheme values with dark ones; two of them are the primary color at alpha 0x66,
 * about 40%. The spinner, next icon, secondary icon, tertiary, quaternary, thought count, menu
 * icon and divider drawable getters return whatever ThemeEnum.NIGHT's theme returns, so a change
 * to that theme changes DARK as well.
 */
package com.lanrera.zxbook.reader.config.theme;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.ColorUtils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

/**
 * @file 黑色主题
 */
public class NightTheme extends DayTheme {
    /**
     * Package-private; the DARK constant creates the instance that ThemeEnum uses.
     */
    NightTheme() {
    }

    @Override
    protected int getBgColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_bg_dark);
    }

    @Override
    protected int getMenuBgColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_menu_bg_dark);
    }

    @Override
    protected int getPrimaryColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_primary_dark);
    }

    @Override
    protected int getMinorColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_minor_dark);
    }

    @Override
    public int getShadowColor() {
        return ResourceUtil.getColor2(R.color.zx_color_black_66);
    }

    @Override
    public int getDisabledColor() {
        return ResourceUtil.getColor2(R.color.zx_color_white_20);
    }

    @Override
    public int getAccentTintColor() {
        // This and getLabelAlphaColor both keep the primary color's RGB and set alpha to 0x66, so
        // the two return the same color.
        return ColorUtils.setAlphaComponent(getPrimaryColor(), 0x66);
    }

    @Override
    public int getLabelAlphaColor() {
        return ColorUtils.setAlphaComponent(getPrimaryColor(), 0x66);
    }

    @Override
    public int getStrokeColor40() {
        return ResourceUtil.getColor2(R.color.zx_color_white_20);
    }

    @Override
    public int getBatteryIconRes() {
        return R.drawable.zx_reader_ic_battery_dark;
    }

    @Override
    public int getDividerColor() {
        return ResourceUtil.getColor2(R.color.zx_color_white_10);
    }

    @Override
    public int getSpinnerColor() {
        // NIGHT holds a NightTheme2, a different object from this one, so the call does not come
        // back here. If NIGHT were built with a NightTheme, these delegating getters would recurse
        // without end.
        return ThemeEnum.NIGHT.getTheme().getSpinnerColor();
    }

    @Override
    public int getNextIconRes() {
        return ThemeEnum.NIGHT.getTheme().getNextIconRes();
    }

    @Override
    public int getPreVideoIconRes() {
        return R.drawable.zx_ic_reader_pre_video;
    }

    @Override
    public int getPreVideoArrowRes() {
        return R.drawable.zx_ic_reader_pre_video_arrow_night;
    }

    @Override
    public int getSelectedBackgroundColor() {
        return ResourceUtil.getColor2(R.color.zx_color_black_1a);
    }

    @Override
    public int getCoverBackgroundRes() {
        return R.drawable.zx_cover_bg_night;
    }

    @Override
    public Drawable getMenuPopupDrawable() {
        return ResourceUtil.getDrawable(R.drawable.zx_bg_reader_menu_popup_dark);
    }

    @Override
    public int getSecondaryIconColor() {
        return ThemeEnum.NIGHT.getTheme().getSecondaryIconColor();
    }

    @Override
    public int getTertiaryColor() {
        return ThemeEnum.NIGHT.getTheme().getTertiaryColor();
    }

    @Override
    public int getQuaternaryColor() {
        return ThemeEnum.NIGHT.getTheme().getQuaternaryColor();
    }

    @Override
    public int getThoughtCountRes() {
        return ThemeEnum.NIGHT.getTheme().getThoughtCountRes();
    }

    @Override
    public int getMenuIconColor() {
        return ThemeEnum.NIGHT.getTheme().getMenuIconColor();
    }

    @Override
    public Drawable getDividerDrawable() {
        return ThemeEnum.NIGHT.getTheme().getDividerDrawable();
    }
}
