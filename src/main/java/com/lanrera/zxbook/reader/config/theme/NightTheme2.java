/*
 * Supplies the dark reading palette and extends BaseTheme directly rather than DayTheme, so no day
 * override applies and any getter not overridden here comes from BaseTheme. Colors come either
 * from white or black resources at fixed opacities, or from the night primary and minor colors
 * with an alpha byte applied through ColorUtils.setAlphaComponent. That call keeps the RGB and
 * replaces only the top byte. Like DayTheme, it builds its two edge gradients lazily and caches
 * them in its own fields, here as a faint white band instead of a dark shadow. isLightTheme
 * returns false, and the mode icon and description use the day resources.
 */
package com.lanrera.zxbook.reader.config.theme;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.graphics.ColorUtils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

public class NightTheme2 extends BaseTheme {
    /**
     * Own cache for getLeftShadowDrawable, separate from DayTheme's field of the same name because
     * this class does not extend DayTheme.
     */
    Drawable horizontalShadow;
    /**
     * Own cache for getTopShadowDrawable, null until first requested.
     */
    Drawable verticalShadow;

    NightTheme2() {
    }

    @Override
    protected int getBgColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_bg_night);
    }

    @Override
    protected int getMenuBgColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_menu_bg_night);
    }

    @Override
    protected int getPrimaryColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_primary_night);
    }

    @Override
    protected int getMinorColor() {
        return ResourceUtil.getColor2(R.color.zx_reader_minor_night);
    }

    /**
     * Uses the dark battery icon, as PinkTheme and YellowTheme also do.
     */
    @Override
    public int getBatteryIconRes() {
        return R.drawable.zx_reader_ic_battery_dark;
    }

    @Override
    public int getDividerColor() {
        return ResourceUtil.getColor2(R.color.zx_color_white_10);
    }

    /**
     * 0x66 is 102, and 102/255 = 0.4, hence the alpha=0.4 note; the primary RGB is kept.
     * getLabelAlphaColor below computes the same value.
     */
    @Override
    public int getAccentTintColor() {
        return ColorUtils.setAlphaComponent(getPrimaryColor(), 0x66);//alpha=0.4
    }

    /**
     * A fixed 40% white rather than the bar text color that DayTheme forwards to.
     */
    @Override
    public int getIconColor() {
        return ResourceUtil.getColor2(R.color.zx_color_white_40);
    }

    @Override
    public int getLabelAlphaColor() {
        return ColorUtils.setAlphaComponent(getPrimaryColor(), 0x66);//alpha=0.4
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
    public int getStrokeColor40() {
        return ResourceUtil.getColor2(R.color.zx_color_white_20);
    }

    @Override
    public int getDownloadIconRes() {
        return R.drawable.zx_ic_download_dark;
    }

    @Override
    public int getCloseIconRes() {
        return R.drawable.zx_ic_close_dark;
    }

    @Override
    public int getHighlightColor() {
        return getPrimaryColor();
    }

    /**
     * Black here, whereas DayTheme returns its primary color.
     */
    @Override
    public int getInvertedTextColor() {
        return ResourceUtil.getColor2(R.color.zx_color_black);
    }

    /**
     * The method name matches the alpha byte: 0x66 = 102, about 40% opacity of the minor color.
     * getBorderAlpha51 uses 0x33 = 51, about 20%.
     */
    @Override
    public int getBorderAlpha102() {
        return ColorUtils.setAlphaComponent(getMinorColor(), 0x66);
    }

    @Override
    public int getBorderAlpha51() {
        return ColorUtils.setAlphaComponent(getMinorColor(), 0x33);
    }

    /**
     * Same value as getBorderAlpha102; the trailing alpha=0.4 note refers to this 0x66 byte.
     */
    @Override
    public int getPopupBorderColor() {
        return ColorUtils.setAlphaComponent(getMinorColor(), 0x66);
    }//alpha=0.4

    /**
     * 0x33 = 51, about 20% of the minor color, the same value as getBorderAlpha51.
     */
    @Override
    public int getSubtleTextColor() {
        return ColorUtils.setAlphaComponent(getMinorColor(), 0x33);
    }

    @Override
    public int getSeekBarProgressRes() {
        return R.drawable.zx_reader_seek_bar_progress_drawable_night;
    }

    @Override
    public int getNextIconRes() {
        return R.drawable.zx_ic_next_night;
    }

    @Override
    public int getFollowIconRes() {
        return R.drawable.zx_reader_ic_checkbox_default_night;
    }

    @Override
    public int getSecondaryIconColor() {
        return ResourceUtil.getColor2(R.color.zx_color_white_40);
    }

    @Override
    public int getTertiaryColor() {
        return ResourceUtil.getColor2(R.color.zx_color_white_40);
    }

    @Override
    public int getQuaternaryColor() {
        return ResourceUtil.getColor2(R.color.zx_color_white_20);
    }

    @Override
    public Drawable getDividerDrawable() {
        return ResourceUtil.getDrawable(R.drawable.zx_bg_divider_dash_line_dark);
    }

    @Override
    public int getThemeColor() {
        return ResourceUtil.getColor2(R.color.zx_theme_color);
    }

    @Override
    public int getBorderColor10() {
        return ResourceUtil.getColor2(R.color.zx_color_white_10);
    }

    @Override
    public int getBorderColor5() {
        return ResourceUtil.getColor2(R.color.zx_color_white_5);
    }

    @Override
    public int getCoverTintColor() {
        return ResourceUtil.getColor2(R.color.zx_purchase_cover_tint_dark);
    }

    /**
     * Built once per instance. The gradient runs left to right from white at alpha 0x19 to fully
     * transparent, giving the edge a faint light band on the dark page. Later calls return the
     * cached object, which all callers share.
     */
    @Override
    public Drawable getLeftShadowDrawable() {
        if (horizontalShadow == null) {
            horizontalShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0x19ffffff, 0x00000000});
            ((GradientDrawable) horizontalShadow).setGradientType(GradientDrawable.LINEAR_GRADIENT);
            // Dithering reduces banding over this very low-alpha ramp.
            horizontalShadow.setDither(true);
        }
        return horizontalShadow;
    }

    /**
     * Same lazy build as getLeftShadowDrawable, with the ramp running top to bottom.
     */
    @Override
    public Drawable getTopShadowDrawable() {
        if (verticalShadow == null) {
            verticalShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x19ffffff, 0x00000000});
            ((GradientDrawable) verticalShadow).setGradientType(GradientDrawable.LINEAR_GRADIENT);
            verticalShadow.setDither(true);
        }
        return verticalShadow;
    }

    @Override
    public Drawable getTextSettingDrawable() {
        return ResourceUtil.getDrawable(R.drawable.zx_bg_reader_menu_setting_txt_night);
    }

    /**
     * Not final here, unlike in DayTheme; returns fully opaque white.
     */
    @Override
    public int getTextColor() {
        return ResourceUtil.getColor2(R.color.zx_color_white_100);
    }

    /**
     * 153/255 = 0.6, so the shared main theme color is shown at 60% opacity; DayTheme returns it
     * unchanged.
     */
    @Override
    public int getMainThemeColor() {
        return ColorUtils.setAlphaComponent(ResourceUtil.getColor2(R.color.zx_main_theme_color), 153);//alpha=0.6
    }

    @Override
    public int getDividerColorSubtle() {
        return ResourceUtil.getColor2(R.color.zx_color_black_20);
    }

    @Override
    public int getThoughtCountRes() {
        return R.drawable.zx_bg_thought_count_dark;
    }

    /**
     * Uses the 20% helper for the menu icon and the selected icon, where DayTheme uses 40%.
     */
    @Override
    public int getMenuIconColor() {
        return getColorAlpha20();
    }

    @Override
    public int getProgressColor() {
        return getPrimaryColor();
    }

    @Override
    public int getSelectedIconColor() {
        return getColorAlpha20();
    }

    @Override
    public int getSwitchColor() {
        return getColorAlpha20();
    }

    @Override
    public int getToggleColor() {
        return ResourceUtil.getColor2(R.color.zx_color_white_20);
    }

    @Override
    public int getPreVideoTextColor() {
        return ResourceUtil.getColor2(R.color.zx_color_white_40);
    }

    @Override
    public int getCatalogSortColor() {
        return ResourceUtil.getColor2(R.color.zx_color_white_5);
    }

    @Override
    public int getCoverColor() {
        return ResourceUtil.getColor2(R.color.zx_color_white_20);
    }

    @Override
    public int getLoadingColor() {
        return ResourceUtil.getColor2(R.color.zx_color_white_20);
    }

    @Override
    public int getLightColor100() {
        return ResourceUtil.getColor2(R.color.zx_color_white_40);
    }

    @Override
    public int getSubtitleColor() {
        return ResourceUtil.getColor2(R.color.zx_color_white_40);
    }

    @Override
    public int getSpinnerColor() {
        return ResourceUtil.getColor2(R.color.zx_color_white_40);
    }

    @Override
    public int getPreVideoIconRes() {
        return R.drawable.zx_ic_reader_pre_video;
    }

    @Override
    public int getPreVideoArrowRes() {
        return R.drawable.zx_ic_reader_pre_video_arrow_night;
    }

    /**
     * A black-based color, not the page background that DayTheme returns.
     */
    @Override
    public int getSelectedBackgroundColor() {
        return ResourceUtil.getColor2(R.color.zx_color_black_1a);
    }

    @Override
    public int getLockIconRes() {
        return R.drawable.zx_ic_lock_dark;
    }

    @Override
    public int getFastScrollerRes() {
        return R.drawable.zx_ic_fastscroller_night;
    }

    @Override
    public int getCatalogSortRes() {
        return R.drawable.zx_bg_btn_catalog_sort_night;
    }

    @Override
    public int getCoverBackgroundRes() {
        return R.drawable.zx_cover_bg_night;
    }

    /**
     * Returns a resource-defined color, unlike the system transparent color in DayTheme.
     */
    @Override
    public int getTransparentColor() {
        return ResourceUtil.getColor2(R.color.zx_color_black_66_20);
    }

    @Override
    public int getRecommendToShelfRes() {
        return R.drawable.zx_bg_reader_recommend_to_shelf_night;
    }

    @Override
    public int getBookEndRes() {
        return R.drawable.zx_ic_book_end_night;
    }

    @Override
    public int getReadEndRes() {
        return R.drawable.zx_ic_read_end_night;
    }

    @Override
    public Drawable getRadioSelectedDrawable() {
        return ResourceUtil.getDrawable(R.drawable.zx_bg_reader_menu_setting_radio_sel_night);
    }

    @Override
    public Drawable getMenuPopupDrawable() {
        return ResourceUtil.getDrawable(R.drawable.zx_bg_reader_menu_popup_night);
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
        return ResourceUtil.getDrawable(R.drawable.zx_bg_reader_menu_add_to_bookshelf_night);
    }

    /**
     * Returns the day description here and the day icon below, the reverse of DayTheme.
     */
    @Override
    public String getModeDescription() {
        return ResourceUtil.getString2(R.string.zx_reader_menu_mode_desc_day);
    }

    @Override
    public Drawable getModeIconDrawable() {
        return ResourceUtil.getDrawable(R.drawable.zx_ic_reader_menu_day);
    }

    /**
     * False here, while DayTheme and all its subclasses return true.
     */
    @Override
    public boolean isLightTheme() {
        return false;
    }

    /**
     * 0 is not a valid resource id, so night mode has no scene image.
     */
    @Override
    public int getSceneBackgroundRes() {
        return 0;
    }
}
