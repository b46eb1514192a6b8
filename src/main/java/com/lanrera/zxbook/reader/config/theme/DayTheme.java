/*
 * Supplies the light reading palette and the icons and backgrounds that go with it, and serves as
 * the base for GreenTheme, PinkTheme and YellowTheme. Most getters either read a fixed color or
 * drawable resource through ResourceUtil or forward to another getter. Because of that forwarding,
 * a value such as getProgressColor follows whatever getPrimaryColor the runtime subclass returns.
 * The two edge-shadow gradients are built on first request and then cached in fields that the
 * subclasses inherit. The methods marked final keep the text color, main theme color and radio
 * drawable identical for every theme derived from this one.
 */
package com.lanrera.zxbook.reader.config.theme;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

public class DayTheme extends BaseTheme {
    /**
     * Cached result of getLeftShadowDrawable, null until the first call; it is package-private and
     * inherited, so subclass instances use this same lazy slot rather than one of their own.
     */
    Drawable horizontalShadow;
    /**
     * Cached result of getTopShadowDrawable, built on first request in the same way as
     * horizontalShadow.
     */
    Drawable verticalShadow;

    /**
     * Package-private, so instances can only be created from within this package.
     */
    DayTheme() {
    }

    /**
     * Subclasses override this and the next three protected color getters. Every getter here that
     * forwards to them, such as getSelectedBackgroundColor, getHighlightColor and
     * getProgressColor, then picks up the subclass color without being overridden itself.
     */
    @Override
    protected int getBgColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_bg_day);
    }

    @Override
    protected int getMenuBgColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_menu_bg_day);
    }

    @Override
    protected int getPrimaryColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_primary_day);
    }

    @Override
    protected int getMinorColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_minor_day);
    }

    @Override
    public int getShadowColor() {
        return ResourceUtil.getColor2(R.color.zx_color_black_33);
    }

    /**
     * Forwards to the inherited getBarTextColor, so icons and bar text share one color.
     */
    @Override
    public int getIconColor() {
        return getBarTextColor();
    }

    @Override
    public int getDisabledColor() {
        return ResourceUtil.getColor2(R.color.zx_color_black_40);
    }


    /**
     * Many getters below share the inherited getColorAlpha20/40/60/80 helpers, so changing one
     * helper changes every getter here that calls it.
     */
    @Override
    public int getAccentTintColor() {
        return getColorAlpha40();
    }

    @Override
    public int getLabelAlphaColor() {
        return getColorAlpha40();
    }

    @Override
    public int getStrokeColor40() {
        return ResourceUtil.getColor2(R.color.zx_color_black_40);
    }

    @Override
    public int getBatteryIconRes() {
        return R.drawable.zx_reader_ic_battery_light;
    }

    @Override
    public int getDividerColor() {
        return ResourceUtil.getColor2(R.color.zx_color_black_20);
    }

    @Override
    public int getDownloadIconRes() {
        return R.drawable.zx_ic_reader_menu_download;
    }

    @Override
    public int getCloseIconRes() {
        return R.drawable.zx_ic_close;
    }


    /**
     * Final, so GreenTheme, PinkTheme, YellowTheme and PinkSceneTheme cannot change it, and all of
     * them draw zx_color_black text.
     */
    @Override
    public final int getTextColor() {
        return ResourceUtil.getColor2(R.color.zx_color_black);
    }

    @Override
    public Drawable getTextSettingDrawable() {
        return ResourceUtil.getDrawable(R.drawable.zx_bg_reader_menu_setting_txt);
    }

    @Override
    public int getBorderAlpha102() {
        return getColorAlpha80();
    }

    @Override
    public int getBorderAlpha51() {
        return getColorAlpha60();
    }

    @Override
    public int getPopupBorderColor() {
        return getColorAlpha40();
    }

    @Override
    public int getSubtleTextColor() {
        return getColorAlpha20();
    }

    /**
     * Follows the runtime getPrimaryColor; on a GreenTheme instance this returns
     * zx_reader_primary_green.
     */
    @Override
    public int getHighlightColor() {
        return getPrimaryColor();
    }

    /**
     * Uses the primary color as well, whereas NightTheme2 returns black here.
     */
    @Override
    public int getInvertedTextColor() {
        return getPrimaryColor();
    }

    @Override
    public int getSecondaryIconColor() {
        return getColorAlpha80();
    }

    @Override
    public int getTertiaryColor() {
        return getColorAlpha40();
    }

    @Override
    public int getQuaternaryColor() {
        return getColorAlpha40();
    }

    @Override
    public Drawable getDividerDrawable() {
        return ResourceUtil.getDrawable(R.drawable.zx_bg_divider_dash_line);
    }

    @Override
    public int getThemeColor() {
        return ResourceUtil.getColor2(R.color.zx_theme_color);
    }

    @Override
    public int getBorderColor10() {
        return ResourceUtil.getColor2(R.color.zx_color_black_10);
    }

    @Override
    public int getBorderColor5() {
        return ResourceUtil.getColor2(R.color.zx_color_black_5);
    }

    @Override
    public int getSeekBarProgressRes() {
        return R.drawable.zx_reader_seek_bar_progress_drawable_day;
    }

    @Override
    public int getNextIconRes() {
        return R.drawable.zx_ic_next;
    }

    @Override
    public int getFollowIconRes() {
        return R.drawable.zx_ic_reader_menu_setting_follow;
    }


    /**
     * Forwards to the inherited getDefaultTextColor instead of reading a resource of its own.
     */
    @Override
    public int getCoverTintColor() {
        return getDefaultTextColor();
    }

    /**
     * Built once and reused. The first call creates a left-to-right linear gradient from black at
     * alpha 0x38 to fully transparent, and later calls return that same instance, so every caller
     * shares its bounds and state.
     */
    @Override
    public Drawable getLeftShadowDrawable() {
        if (horizontalShadow == null) {
            horizontalShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0x38000000, 0x00ffffff});
            ((GradientDrawable) horizontalShadow).setGradientType(GradientDrawable.LINEAR_GRADIENT);
            // Dithering smooths banding across the faint alpha ramp.
            horizontalShadow.setDither(true);
        }
        return horizontalShadow;
    }

    /**
     * Same lazy pattern as getLeftShadowDrawable, with the gradient running top to bottom.
     */
    @Override
    public Drawable getTopShadowDrawable() {
        if (verticalShadow == null) {
            verticalShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x38000000, 0x00ffffff});
            ((GradientDrawable) verticalShadow).setGradientType(GradientDrawable.LINEAR_GRADIENT);
            verticalShadow.setDither(true);
        }
        return verticalShadow;
    }

    /**
     * Returns the night icon here and the night description below; NightTheme2 mirrors this with
     * the day resources.
     */
    @Override
    public Drawable getModeIconDrawable() {
        return ResourceUtil.getDrawable(R.drawable.zx_ic_reader_menu_night);
    }

    @Override
    public String getModeDescription() {
        return ResourceUtil.getString2(R.string.zx_reader_menu_mode_desc_night);
    }

    /**
     * Final, so every day-derived theme shows the unmodified main theme color, while NightTheme2
     * lowers its alpha.
     */
    @Override
    public final int getMainThemeColor() {
        return ResourceUtil.getColor2(R.color.zx_main_theme_color);
    }

    @Override
    public int getDividerColorSubtle() {
        return ResourceUtil.getColor2(R.color.zx_color_black_5);
    }

    @Override
    public int getThoughtCountRes() {
        return R.drawable.zx_bg_thought_count;
    }

    /**
     * Chains through getPopupBorderColor, so it ends at getColorAlpha40 unless a subclass
     * overrides getPopupBorderColor.
     */
    @Override
    public int getMenuIconColor() {
        return getPopupBorderColor();
    }

    @Override
    public int getProgressColor() {
        return getPrimaryColor();
    }

    @Override
    public int getSelectedIconColor() {
        return getColorAlpha40();
    }

    @Override
    public int getSwitchColor() {
        return getColorAlpha20();
    }

    @Override
    public int getToggleColor() {
        return getColorAlpha40();
    }

    @Override
    public int getPreVideoTextColor() {
        return getColorAlpha60();
    }

    @Override
    public int getCatalogSortColor() {
        return getColorAlpha20();
    }

    @Override
    public int getCoverColor() {
        return getColorAlpha20();
    }

    @Override
    public int getLoadingColor() {
        return getColorAlpha40();
    }

    @Override
    public int getLightColor100() {
        return ResourceUtil.getColor2(R.color.zx_color_white_100);
    }

    @Override
    public int getSubtitleColor() {
        return getColorAlpha60();
    }

    @Override
    public int getSpinnerColor() {
        return getColorAlpha40();
    }

    @Override
    public int getPreVideoIconRes() {
        return R.drawable.zx_ic_reader_pre_video;
    }

    @Override
    public int getPreVideoArrowRes() {
        return R.drawable.zx_ic_reader_pre_video_arrow_day;
    }

    /**
     * Returns the page background itself, so the selected background tracks whichever subclass's
     * getBgColor is active.
     */
    @Override
    public int getSelectedBackgroundColor() {
        return getBgColor();
    }

    @Override
    public int getLockIconRes() {
        return R.drawable.zx_ic_lock;
    }

    @Override
    public int getFastScrollerRes() {
        return R.drawable.zx_ic_fastscroller;
    }

    @Override
    public int getCatalogSortRes() {
        return R.drawable.zx_bg_btn_catalog_sort;
    }

    @Override
    public int getCoverBackgroundRes() {
        return R.drawable.zx_cover_bg_day;
    }

    /**
     * Android's system transparent color; NightTheme2 returns a resource-defined color here
     * instead.
     */
    @Override
    public int getTransparentColor() {
        return ResourceUtil.getColor2(android.R.color.transparent);
    }

    @Override
    public int getRecommendToShelfRes() {
        return R.drawable.zx_bg_reader_recommend_to_shelf;
    }

    @Override
    public int getBookEndRes() {
        return R.drawable.zx_ic_book_end;
    }

    @Override
    public int getReadEndRes() {
        return R.drawable.zx_ic_read_end;
    }

    /**
     * Final, so every day-derived theme uses the day radio drawable.
     */
    @Override
    public final Drawable getRadioSelectedDrawable() {
        return ResourceUtil.getDrawable(R.drawable.zx_bg_reader_menu_setting_radio_sel_day);
    }

    @Override
    public Drawable getMenuPopupDrawable() {
        return ResourceUtil.getDrawable(R.drawable.zx_bg_reader_menu_popup_day);
    }

    @Override
    public Drawable getBookmarkAddedDrawable() {
        return ResourceUtil.getDrawable(R.drawable.zx_ic_bookmark_added);
    }

    @Override
    public Drawable getBookmarkRemovedDrawable() {
        return ResourceUtil.getDrawable(R.drawable.zx_ic_bookmark_removed);
    }

    @Override
    public Drawable getAddToShelfDrawable() {
        return ResourceUtil.getDrawable(R.drawable.zx_bg_reader_menu_add_to_bookshelf_day);
    }

    /**
     * GreenTheme, PinkTheme, YellowTheme and PinkSceneTheme inherit this unchanged, so all of them
     * report a light theme.
     */
    @Override
    public boolean isLightTheme() {
        return true;
    }

    /**
     * 0 is not a valid resource id, so day themes supply no scene image; PinkSceneTheme overrides
     * this to supply one.
     */
    @Override
    public int getSceneBackgroundRes() {
        return 0;
    }

    /**
     * Only delegates to the superclass clone, keeping the protected access and the declared
     * CloneNotSupportedException.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
