/*
 * Blends two reader themes over 300 ms so the reader can fade from one to the other.
 * startTransition records the source and target themes and a start time. onFrame then reposts
 * itself to the main looper, updating progress and setting ReadingConfig's theme to ANIM on each
 * pass; once more than 300 ms have passed, it sets the target's constant instead. While ANIM is
 * active, color getters return an ArgbEvaluator blend of the two themes' values at progress.
 * Resource ids, drawables and strings come straight from the target theme, because they cannot be
 * blended. startTransition must run before any getter, since both theme fields start out null.
 */
package com.lanrera.zxbook.reader.config.theme;

import android.animation.ArgbEvaluator;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lanrera.zxbook.reader.config.ReadingConfig;

public class TransitionTheme implements ReaderTheme {
    /**
     * Static and bound to the main looper, so every frame, and every ReadingConfig.setTheme call
     * made from onFrame, runs on the main thread, whichever thread called startTransition.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Public and returned by getThemeEnum, so code asking for the current constant during the fade
     * gets the target, not ANIM.
     */
    public ThemeEnum toThemeEnum;
    private ThemeEnum fromThemeEnum;

    /**
     * Public, and compared by identity in onFrame to choose the constant to settle on, so
     * replacing it mid-fade changes the final theme.
     */
    public ReaderTheme toTheme;
    private ReaderTheme fromTheme;

    /**
     * Taken from elapsedRealtime, which keeps counting through deep sleep and ignores wall-clock
     * changes, so changing the clock cannot stretch or skip the fade.
     */
    private long startTime;
    /**
     * Fraction from 0 to 1 used by every blended getter; it keeps its last value after the fade
     * ends.
     */
    private float progress;
    /**
     * Set to ANIM by the ThemeEnum constructor through setTheme; getThemeEnum returns toThemeEnum
     * rather than this field.
     */
    ThemeEnum themeEnum;


    public void startTransition(ThemeEnum fromThemeEnum, ThemeEnum toThemeEnum) {
        // Reset so that getters called before the first frame return the source colors rather than
        // the end state of an earlier fade.
        progress = 0;
        this.fromThemeEnum = fromThemeEnum;
        this.toThemeEnum = toThemeEnum;
        this.fromTheme = this.fromThemeEnum.getTheme();
        this.toTheme = this.toThemeEnum.getTheme();
        startTime = SystemClock.elapsedRealtime();
        postNextFrame();
    }

    private void postNextFrame() {
        // post with no delay queues onFrame behind whatever is already waiting on the main queue,
        // so frames come as fast as the looper drains, not at a fixed interval.
        handler.post(this::onFrame);
    }

    private void onFrame() {
        long currentTime = SystemClock.elapsedRealtime();
        long pastTime = currentTime - startTime;
        // Example: 150 ms after the start, progress is 150 / 300 = 0.5, halfway between the two
        // themes. At exactly 300 ms it is 1.0, and one more frame follows before the else branch
        // ends the fade.
        if (pastTime <= 300) {
            progress = pastTime / 300f;
            ReadingConfig.getInstance().setTheme(ThemeEnum.ANIM);
            postNextFrame();
        } else {
            ThemeEnum realThemeEnum = null;
            // Searches by instance identity instead of using toThemeEnum, so the final constant is
            // whichever one owns the object now in toTheme. Each constant builds its own instance,
            // so at most one can match.
            for (ThemeEnum value : ThemeEnum.values()) {
                if (value.getTheme() == toTheme) {
                    realThemeEnum = value;
                    break;
                }
            }
            // DAY is used when toTheme belongs to no constant, which happens only if the public
            // toTheme field was replaced with an object the enum does not hold.
            if (realThemeEnum == null) {
                realThemeEnum = ThemeEnum.DAY;
            }
            ReadingConfig.getInstance().setTheme(realThemeEnum);
        }
    }

    /**
     * ArgbEvaluator blends the alpha, red, green and blue channels separately, returning the first
     * color at fraction 0 and the second at 1. It returns an Object, hence the int casts below.
     */
    private ArgbEvaluator evaluator = new ArgbEvaluator();

    @Override
    public int getDefaultTextColor() {
        // Example: at progress 0.5 in a fade from a dark text color to a light one, the result is
        // a mid tone, and it moves toward the light color as later frames raise progress.
        return (int) evaluator.evaluate(progress, fromTheme.getDefaultTextColor(), toTheme.getDefaultTextColor());
    }

    @Override
    public int getBottomAdBackgroundColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getBottomAdBackgroundColor(), toTheme.getBottomAdBackgroundColor());
    }

    @Override
    public int getSceneBackgroundRes() {
        // Resource ids only name resources, so blending two of them would yield an unrelated id.
        // The target's id is used from the first frame.
        return toTheme.getSceneBackgroundRes();
    }

    @Override
    public int getBarTextColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getBarTextColor(), toTheme.getBarTextColor());
    }

    @Override
    public int getBatteryIconRes() {
        // The icon switches to the target's at once, while the colors around it are still fading.
        return toTheme.getBatteryIconRes();
    }

    @Override
    public int getDividerColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getDividerColor(), toTheme.getDividerColor());
    }

    @Override
    public int getCaptionColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getCaptionColor(), toTheme.getCaptionColor());
    }

    @Override
    public int getTitleColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getTitleColor(), toTheme.getTitleColor());
    }

    @Override
    public int getAccentTintColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getAccentTintColor(), toTheme.getAccentTintColor());
    }

    @Override
    public int getIconColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getIconColor(), toTheme.getIconColor());
    }

    @Override
    public int getLabelAlphaColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getLabelAlphaColor(), toTheme.getLabelAlphaColor());
    }

    @Override
    public int getShadowColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getShadowColor(), toTheme.getShadowColor());
    }

    @Override
    public int getDisabledColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getDisabledColor(), toTheme.getDisabledColor());
    }

    @Override
    public int getStrokeColor40() {
        return (int) evaluator.evaluate(progress, fromTheme.getStrokeColor40(), toTheme.getStrokeColor40());
    }

    @Override
    public int getDownloadIconRes() {
        return toTheme.getDownloadIconRes();
    }

    @Override
    public int getCloseIconRes() {
        return toTheme.getCloseIconRes();
    }

    @Override
    public int getPageBackgroundColor() {
        // BaseTheme derives this color with alpha 0xCC, and the evaluator fades alpha too, so any
        // difference in transparency between the two themes also changes gradually.
        return (int) evaluator.evaluate(progress, fromTheme.getPageBackgroundColor(), toTheme.getPageBackgroundColor());
    }

    @Override
    public int getBorderAlpha102() {
        return (int) evaluator.evaluate(progress, fromTheme.getBorderAlpha102(), toTheme.getBorderAlpha102());
    }

    @Override
    public int getBorderAlpha51() {
        return (int) evaluator.evaluate(progress, fromTheme.getBorderAlpha51(), toTheme.getBorderAlpha51());
    }

    @Override
    public int getPopupBorderColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getPopupBorderColor(), toTheme.getPopupBorderColor());
    }

    @Override
    public int getSubtleTextColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getSubtleTextColor(), toTheme.getSubtleTextColor());
    }

    @Override
    public int getSeekBarProgressRes() {
        return toTheme.getSeekBarProgressRes();
    }

    @Override
    public int getNextIconRes() {
        return toTheme.getNextIconRes();
    }

    @Override
    public int getFollowIconRes() {
        return toTheme.getFollowIconRes();
    }

    @Override
    public int getHighlightColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getHighlightColor(), toTheme.getHighlightColor());
    }

    @Override
    public int getInvertedTextColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getInvertedTextColor(), toTheme.getInvertedTextColor());
    }

    @Override
    public int getTextColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getTextColor(), toTheme.getTextColor());
    }

    @Override
    public Drawable getRadioSelectedDrawable() {
        // Drawables are swapped, not cross-faded: the target's drawable shows from the first frame
        // of the fade.
        return toTheme.getRadioSelectedDrawable();
    }

    @Override
    public Drawable getTextSettingDrawable() {
        return toTheme.getTextSettingDrawable();
    }

    @Override
    public int getSecondaryIconColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getSecondaryIconColor(), toTheme.getSecondaryIconColor());
    }

    @Override
    public int getTertiaryColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getTertiaryColor(), toTheme.getTertiaryColor());
    }

    @Override
    public int getQuaternaryColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getQuaternaryColor(), toTheme.getQuaternaryColor());
    }

    @Override
    public Drawable getDividerDrawable() {
        return toTheme.getDividerDrawable();
    }

    @Override
    public int getThemeColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getThemeColor(), toTheme.getThemeColor());
    }

    @Override
    public int getBorderColor10() {
        return (int) evaluator.evaluate(progress, fromTheme.getBorderColor10(), toTheme.getBorderColor10());
    }

    @Override
    public int getBorderColor5() {
        return (int) evaluator.evaluate(progress, fromTheme.getBorderColor5(), toTheme.getBorderColor5());
    }

    @Override
    public int getCoverTintColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getCoverTintColor(), toTheme.getCoverTintColor());
    }

    @Override
    public Drawable getLeftShadowDrawable() {
        return toTheme.getLeftShadowDrawable();
    }

    @Override
    public Drawable getTopShadowDrawable() {
        return toTheme.getTopShadowDrawable();
    }

    @Override
    public int getToolbarColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getToolbarColor(), toTheme.getToolbarColor());
    }

    @Override
    public int getMainThemeColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getMainThemeColor(), toTheme.getMainThemeColor());
    }

    @Override
    public int getDividerColorSubtle() {
        return (int) evaluator.evaluate(progress, fromTheme.getDividerColorSubtle(), toTheme.getDividerColorSubtle());
    }

    @Override
    public int getThoughtCountRes() {
        return toTheme.getThoughtCountRes();
    }

    @Override
    public int getMenuIconColor() {
        // Unlike the neighbouring color getters, this one is not blended, so the menu icon color
        // jumps straight to the target's value.
        return toTheme.getMenuIconColor();
    }

    @Override
    public int getProgressColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getProgressColor(), toTheme.getProgressColor());
    }

    @Override
    public int getSelectedIconColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getSelectedIconColor(), toTheme.getSelectedIconColor());
    }

    @Override
    public int getSwitchColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getSwitchColor(), toTheme.getSwitchColor());
    }

    @Override
    public int getToggleColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getToggleColor(), toTheme.getToggleColor());
    }

    @Override
    public int getPreVideoTextColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getPreVideoTextColor(), toTheme.getPreVideoTextColor());
    }

    @Override
    public int getCatalogSortColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getCatalogSortColor(), toTheme.getCatalogSortColor());
    }

    @Override
    public int getCoverColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getCoverColor(), toTheme.getCoverColor());
    }

    @Override
    public int getLoadingColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getLoadingColor(), toTheme.getLoadingColor());
    }

    @Override
    public int getLightColor100() {
        return (int) evaluator.evaluate(progress, fromTheme.getLightColor100(), toTheme.getLightColor100());
    }

    @Override
    public int getSubtitleColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getSubtitleColor(), toTheme.getSubtitleColor());
    }

    @Override
    public int getSpinnerColor() {
        // Blended here, while NightTheme copies its spinner color from NIGHT's theme, so a fade
        // into DARK ends on NIGHT's spinner color.
        return (int) evaluator.evaluate(progress, fromTheme.getSpinnerColor(), toTheme.getSpinnerColor());
    }

    @Override
    public int getPreVideoIconRes() {
        return toTheme.getPreVideoIconRes();
    }

    @Override
    public int getPreVideoArrowRes() {
        return toTheme.getPreVideoArrowRes();
    }

    @Override
    public int getSelectedBackgroundColor() {
        return (int) evaluator.evaluate(progress, fromTheme.getSelectedBackgroundColor(), toTheme.getSelectedBackgroundColor());
    }

    @Override
    public ThemeEnum getThemeEnum() {
        // Gives the target constant for the whole fade, while ReadingConfig's theme is set to
        // ANIM.
        return toThemeEnum;
    }

    @Override
    public void setTheme(ThemeEnum themeEnum) {
        // Writes themeEnum, which the ThemeEnum constructor sets to ANIM; getThemeEnum does not
        // read it.
        this.themeEnum = themeEnum;
    }

    @Override
    public int getLockIconRes() {
        return toTheme.getLockIconRes();
    }

    @Override
    public int getFastScrollerRes() {
        return toTheme.getFastScrollerRes();
    }

    @Override
    public int getCatalogSortRes() {
        return toTheme.getCatalogSortRes();
    }

    @Override
    public int getCoverBackgroundRes() {
        return toTheme.getCoverBackgroundRes();
    }

    @Override
    public Drawable getBackgroundDrawable() {
        // Like the other drawables, the background comes from the target theme alone.
        return toTheme.getBackgroundDrawable();
    }

    @Override
    public int getTransparentColor() {
        // Blended like the other colors, so a transparent color on one side makes the result fade
        // in or out instead of switching.
        return (int) evaluator.evaluate(progress, fromTheme.getTransparentColor(), toTheme.getTransparentColor());
    }

    @Override
    public int getRecommendToShelfRes() {
        return toTheme.getRecommendToShelfRes();
    }

    @Override
    public int getBookEndRes() {
        return toTheme.getBookEndRes();
    }

    @Override
    public int getReadEndRes() {
        return toTheme.getReadEndRes();
    }

    @Override
    public Drawable getMenuPopupDrawable() {
        return toTheme.getMenuPopupDrawable();
    }

    @Override
    public Drawable getBookmarkAddedDrawable() {
        return toTheme.getBookmarkAddedDrawable();
    }

    @Override
    public Drawable getBookmarkRemovedDrawable() {
        return toTheme.getBookmarkRemovedDrawable();
    }

    @Override
    public Drawable getAddToShelfDrawable() {
        return toTheme.getAddToShelfDrawable();
    }

    @Override
    public Drawable getModeIconDrawable() {
        return toTheme.getModeIconDrawable();
    }

    @Override
    public String getModeDescription() {
        // Text comes from the target only, since strings cannot be blended.
        return toTheme.getModeDescription();
    }

    @Override
    public int getShadowAlpha() {
        return toTheme.getShadowAlpha();
    }

    @Override
    public int getIndicatorBgColor() {
        // Taken from the target without blending, although the value is a color.
        return toTheme.getIndicatorBgColor();
    }

    @Override
    public boolean isLightTheme() {
        // Fixed for the whole fade, whatever the two themes report.
        return false;
    }

    @Override
    public boolean isNightMode() {
        // Fixed for the whole fade, independent of fromTheme and toTheme.
        return true;
    }


}
