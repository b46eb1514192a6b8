/*
 * Declares the colors, drawables and resource ids a reader theme supplies, plus one mutator,
 * setTheme, and lookups for the theme's ThemeEnum and its light or night state. Getters named
 * ...Res return drawable resource ids as ints, the color getters return packed ARGB ints, and the
 * Drawable getters return ready-made objects.
 */
package com.lanrera.zxbook.reader.config.theme;

import android.graphics.drawable.Drawable;

public interface ReaderTheme {
    int getIndicatorBgColor();

    int getTitleColor();

    int getHighlightColor();

    int getInvertedTextColor();

    int getTextColor();

    Drawable getRadioSelectedDrawable();

    int getSubtleTextColor();

    Drawable getTextSettingDrawable();

    int getBarTextColor();

    int getCaptionColor();

    int getSecondaryIconColor();

    int getTertiaryColor();

    int getQuaternaryColor();

    Drawable getDividerDrawable();

    int getThemeColor();

    int getPageBackgroundColor();

    int getToolbarColor();

    int getBorderColor10();

    int getBorderColor5();

    int getFollowIconRes();

    int getNextIconRes();

    int getSeekBarProgressRes();

    /**
     * Separate from isNightMode. The themes shown implement only isLightTheme: true for DayTheme
     * and its subclasses, false for NightTheme2.
     */
    boolean isLightTheme();

    int getDefaultTextColor();

    int getCoverTintColor();

    int getShadowAlpha();

    Drawable getLeftShadowDrawable();

    Drawable getTopShadowDrawable();

    void setTheme(ThemeEnum theme);

    int getMainThemeColor();

    int getDividerColorSubtle();

    int getThoughtCountRes();

    int getMenuIconColor();

    int getProgressColor();

    int getSelectedIconColor();

    int getSwitchColor();

    int getToggleColor();

    int getPreVideoTextColor();

    int getCatalogSortColor();

    int getCoverColor();

    int getLoadingColor();

    int getLightColor100();

    int getSubtitleColor();

    int getSpinnerColor();

    int getPreVideoIconRes();

    int getPreVideoArrowRes();

    int getSelectedBackgroundColor();

    int getLockIconRes();

    int getFastScrollerRes();

    int getCatalogSortRes();

    int getCoverBackgroundRes();

    int getTransparentColor();

    int getRecommendToShelfRes();

    int getBookEndRes();

    int getReadEndRes();

    Drawable getMenuPopupDrawable();

    Drawable getBookmarkAddedDrawable();

    Drawable getBookmarkRemovedDrawable();

    Drawable getAddToShelfDrawable();

    Drawable getModeIconDrawable();

    String getModeDescription();

    int getBatteryIconRes();

    int getDividerColor();

    int getAccentTintColor();

    int getIconColor();

    int getLabelAlphaColor();

    int getShadowColor();

    int getDisabledColor();

    int getBottomAdBackgroundColor();

    boolean isNightMode();

    ThemeEnum getThemeEnum();

    Drawable getBackgroundDrawable();

    /**
     * Returns a drawable id for a full-page scene image, or 0 when the theme has none, as in
     * DayTheme and NightTheme2.
     */
    int getSceneBackgroundRes();

    int getStrokeColor40();

    int getDownloadIconRes();

    int getCloseIconRes();

    /**
     * The numbers in these two names match the alpha bytes NightTheme2 applies: 102 (0x66) and 51
     * (0x33).
     */
    int getBorderAlpha102();

    int getBorderAlpha51();

    int getPopupBorderColor();
}
