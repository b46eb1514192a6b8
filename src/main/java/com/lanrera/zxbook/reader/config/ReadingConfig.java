/*
 * Holds reader settings for layout, font, theme, brightness, animation, auto-read and speech as
 * one eager singleton. The private constructor loads them from the "reading_config"
 * SharedPreferences, and setters write changes back with apply(). As an IConfig it gives the
 * rendering engine page geometry: screen width, margins, words per line and page factor. These
 * come from display metrics, padding, and the font-size and line-spacing tables picked by index.
 * Setters notify listener sets synchronously. Changes that affect layout pass relayout true;
 * theme, animation and progress changes pass false. Auto-read, speech flags and night brightness
 * are kept only in memory.
 */
package com.lanrera.zxbook.reader.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;
import android.util.TypedValue;

import com.dangdang.reader.dread.config.IConfig;
import com.dangdang.reader.dread.jni.WrapClass;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.ScreenUtils;
import com.lanrera.lib.dangdang.DangUtils;
import com.lanrera.lib.dangdang.FontUtils;
import com.lanrera.zxbook.reader.config.font.FontInfo;
import com.lanrera.zxbook.reader.config.font.FontManager2;
import com.lanrera.zxbook.reader.config.theme.DayTheme;
import com.lanrera.zxbook.reader.config.theme.NightTheme2;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;
import com.lanrera.zxbook.reader.config.theme.ThemeEnum;
import com.lanrera.zxbook.reader.config.theme.TransitionTheme;
import com.lanrera.zxbook.reader.tts.TtsSpeechPlayer;
import com.lanrera.zxbook.utils.NotchScreenUtil;

import java.util.HashSet;
import java.util.Set;

public class ReadingConfig implements IConfig {

    /**
     * Built when the class loads, so AppUtils.getContext() must already return a Context, or
     * getSharedPreferences throws.
     */
    private static final ReadingConfig INSTANCE = new ReadingConfig();
    /**
     * Sizes in dp, selected by fontSizeIndex; the default index 3 gives 18. Nothing checks the
     * range, so the index must stay in 0..8.
     */
    private static final int[] FONT_SIZES = {12, 14, 16, 18, 20, 22, 24, 26, 28};
    /**
     * Tablet sizes selected by the same fontSizeIndex; index 3 gives 22.
     */
    private static final int[] PAD_FONT_SIZES = {16, 18, 20, 22, 24, 26, 28, 30, 32};

    /**
     * Selected by lineSpacingIndex, so the index must stay in 0..6; the default index 3 gives 6.5.
     */
    private static final float[] LINE_SPACINGS = {0.5f, 2.5f, 4.5f, 6.5f, 9.5f, 11.5f, 15.5f};
    /**
     * Tablet spacings sharing lineSpacingIndex; index 3 gives 19.5.
     */
    private static final float[] PAD_LINE_SPACINGS = {11.5f, 14.5f, 17f, 19.5f, 21.5f, 22.f, 26.f};
    /**
     * Reader area in pixels; the constructor swaps the values so width is the long side when the
     * saved orientation is landscape.
     */
    private int displayWidth;
    private int displayHeight;
    /**
     * Changed after construction only by updateDisplayMetrics, and only when densityDpi differs.
     */
    private float density;
    private int densityDpi;
    /**
     * Cached by the first getScreenSize call and never cleared afterwards.
     */
    private Size screenSize;

    private boolean volumeTurnPage;
    /**
     * 左侧点击翻页向后翻页
     */
    private boolean clickLeftToTurnPageBack;

    private String fontFamily;
    private FontInfo font;
    private int fontSizeIndex;
    private int lineSpacingIndex;
    private int brightness;
    private boolean brightnessFollowSystem;

    /**
     * Used instead of the day values while the theme is a NightTheme2; reset to 20 and true on
     * each start.
     */
    private int nightBrightness;
    private boolean nightBrightnessFollowSystem;

    private Animation animation;
    private AutoAnimation autoAnimation;
    private ReadingProgress readingProgress;
    private boolean horizontal;
    private ThemeEnum theme;
    /**
     * The last DayTheme that was set; it replaces a saved ANIM theme at startup.
     */
    private ThemeEnum lastDayTheme;
    private SharedPreferences prefs;

    private boolean autoRead;
    private boolean fullScreen;
    private boolean speechPending;
    private boolean speechRunning;
    private SpeechDuration speechDuration = SpeechDuration.NONE;
    private boolean landscape;

    /**
     * Starts at 0 until updatePaddingRight runs; getScreenWidth subtracts it.
     */
    private int paddingRight;

    private float pageFactorScale = 3.5f;
    /**
     * Being HashSets, a listener added twice is called once, and notification order is
     * unspecified. The notify loops iterate the live set, so a callback must not add or remove
     * listeners, or ConcurrentModificationException is thrown.
     */
    private Set<ConfigListener> configListeners = new HashSet<>();
    private Set<ThemeListener> themeListeners = new HashSet<>();
    private Set<WakeLockListener> wakeLockListeners = new HashSet<>();
    private Set<AutoReadListener> autoReadListeners = new HashSet<>();
    private Set<SpeechListener> speechListeners = new HashSet<>();

    public static ReadingConfig getInstance() {
        return INSTANCE;
    }

    private ReadingConfig() {
        Context context = AppUtils.getContext();
        prefs = context.getSharedPreferences("reading_config", Context.MODE_PRIVATE);

        // Metrics are read once here; later changes arrive only through updateDisplayMetrics and
        // the display setters.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        densityDpi = metrics.densityDpi;
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;
        //阅读器横屏且宽度小于高度时，交换宽高
        if (isReaderLandscape() && displayWidth < displayHeight) {
            // For example, portrait metrics of 1080x2340 become 2340x1080.
            int temp = displayWidth;
            displayWidth = displayHeight;
            displayHeight = temp;
        }

        // Both page-turn flags default to true when nothing has been saved.
        volumeTurnPage = prefs.getBoolean("volume_turn_page", true);
        clickLeftToTurnPageBack = prefs.getBoolean("click_left_to_turn_page_back", true);

        fontFamily = "sans-serif";
        String fontKey = prefs.getString("font", null);
        // Looked up by the saved key, which is null on first run; if the lookup gives null, the
        // stale key is removed and the default font is used.
        font = FontManager2.getInstance().getFont(fontKey);
        if (font == null) {//如果本地保存的字体找不到了，就用默认的
            font = FontInfo.DEFAULT;
            prefs.edit().remove("font").apply();
        }


        //字体大小
        fontSizeIndex = prefs.getInt("font_size_index", 3);

        //间距
        lineSpacingIndex = prefs.getInt("line_spacing_index", 3);

        //亮度
        brightness = prefs.getInt("brightness", 50);
        // Day brightness defaults to 50, following the system.
        brightnessFollowSystem = prefs.getBoolean("brightness_follow_system", true);

        // Night values are never read from preferences.
        nightBrightness = 20;
        nightBrightnessFollowSystem = true;

        //动画
        String animationName = prefs.getString("animation", Animation.SLIDE.name());
        // valueOf throws IllegalArgumentException if the stored name no longer matches a constant.
        animation = Animation.valueOf(animationName);
        String autoAnimationName = prefs.getString("auto_animation", AutoAnimation.COVER.name());
        autoAnimation = AutoAnimation.valueOf(autoAnimationName);


        //阅读进度
        String readingProgressName = prefs.getString("reading_progress", ReadingProgress.CHAPTER_PAGE.name());
        readingProgress = ReadingProgress.valueOf(readingProgressName);

        horizontal = prefs.getBoolean("horizontal", true);

        //主题
        lastDayTheme = ThemeEnum.valueOf(prefs.getString("last_day_theme", ThemeEnum.DAY.name()));
        // The name is upper-cased, so a lowercase stored name still resolves.
        String themeName = prefs.getString("theme", ThemeEnum.DAY.name()).toUpperCase();
        // ANIM is saved when applyThemeTransition calls setTheme. It is not restored; lastDayTheme
        // is used instead.
        if (ThemeEnum.ANIM.name().equalsIgnoreCase(themeName)) {
            theme = lastDayTheme;
        } else {
            theme = ThemeEnum.valueOf(themeName);
        }

        // Neither flag is persisted, so every start has auto-read and speech off.
        autoRead = false;
        speechRunning = false;

        // Seeds the in-memory orientation, which decides where notch adjustment applies to
        // padding.
        landscape = isReaderLandscape();
    }

    public boolean isAutoRead() {
        return autoRead;
    }

    public boolean isUpDownAnimation() {
        return getAnimation() == Animation.UPDOWN;
    }

    public boolean isAutoMoveAnimation() {
        // True only while auto-reading with the MOVE style.
        return autoRead && getAutoAnimation() == AutoAnimation.MOVE;
    }

    public boolean isSpeechEnabled() {
        // Reports speechRunning; speechPending has no effect on it.
        return speechRunning;
    }

    public void setAutoRead(boolean autoRead) {
        this.autoRead = autoRead;
        // Listeners are notified even when the value is unchanged, and they receive the saved
        // speed.
        notifyAutoReadChanged(autoRead, getAutoReadSpeed());
    }

    public void setSpeechPending(boolean enable) {
        speechPending = enable;
    }

    public void setSpeechRunning(boolean running) {
        // Notifies on every call; stopSpeech clears the same flag without notifying.
        this.speechRunning = running;
        notifyTtsRunningChanged(running);
    }

    public SpeechDuration getSpeechDuration() {
        return speechDuration;
    }

    public void setSpeechDuration(SpeechDuration speechDuration) {
        this.speechDuration = speechDuration;
    }

    public void stopSpeech() {
        speechRunning = false;
    }

    public void togglePlayPause() {
        // Delegates to the player and leaves speechRunning unchanged.
        TtsSpeechPlayer.getInstance().togglePlayPause();
    }

    public boolean isTtsPlaying() {
        return TtsSpeechPlayer.getInstance().isPlaying();
    }

    public int getAutoReadSpeed() {
        // Defaults to 43 when nothing has been saved.
        return prefs.getInt("auto_read_speed", 43);
    }

    /**
     * 设置自动阅读速度，同时使阅读器进入自动阅读模式
     */
    public void setAutoReadSpeed(int speed) {
        // Saving a speed also turns auto-read on, so listeners always get active = true here.
        prefs.edit().putInt("auto_read_speed", speed).apply();
        this.autoRead = true;
        notifyAutoReadChanged(true, speed);
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public void setDisplayWidth(int width) {
        // No listener is notified; IConfig getters use the new value on their next call.
        this.displayWidth = width;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public void setDisplayHeight(int displayHeight) {
        this.displayHeight = displayHeight;
    }

    public int getHorizontalPadding() {
        // 20dp truncated, e.g. density 3 gives 60. Only in landscape does it pass through
        // NotchScreenUtil.adjustForNotch.
        return landscape ? NotchScreenUtil.adjustForNotch((int) (density * 20)) : (int) (density * 20);
    }

    public int getTopPadding() {
        // 48dp, e.g. density 2.75 gives 132. The notch adjustment applies in portrait only, the
        // opposite of horizontal padding.
        return landscape ? (int) (density * 48) : NotchScreenUtil.adjustForNotch((int) (density * 48));
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    /**
     * 更新右侧padding
     *
     * @param disable true为默认padding，false为默认padding加上屏幕长边的一半
     */
    public void updatePaddingRight(boolean disable) {
        // Both branches notify with relayout true, and only when the value changes. For example,
        // density 3 on a 1080x2340 screen gives 60 here, or 60 + 2340/2 = 1230 in the other
        // branch.
        if (disable) {//设置右侧padding
            final int rightPadding = getDefaultPadding();

            if (paddingRight != rightPadding) {
                paddingRight = rightPadding;
                notifyConfigChanged(true);
            }
        } else {//右侧padding加上屏幕长边的一半
            final int rightPadding = getDefaultPadding() + getLongerScreenSide() / 2;

            if (paddingRight != rightPadding) {
                Logger.v("ReadingConfig", "setPaddingRight: half: ori: " + paddingRight + ", new: " + rightPadding);
                paddingRight = rightPadding;
                notifyConfigChanged(true);
            }
        }


    }

    private int getLongerScreenSide() {
        // Uses the cached full display size, not displayWidth or displayHeight.
        Size size = getScreenSize();
        int width = size.getWidth();
        int height = size.getHeight();
        return Math.max(width, height);
    }

    public Size getScreenSize() {
        if (screenSize != null) {
            return screenSize;
        }

        // Reached only on the first call; later rotations or resizes still return this Size.
        final DisplayMetrics disPlayMetrics = ScreenUtils.getDisPlayMetrics(AppUtils.getContext());
        screenSize = new Size(disPlayMetrics.widthPixels, disPlayMetrics.heightPixels);
        return screenSize;
    }

    private int getDefaultPadding() {
        // The same 20dp base as horizontal padding, but with no notch adjustment.
        return (int) (density * 20);
    }

    public int getBottomPadding() {
        // Reads the saved preference on each call rather than the landscape field: 32dp in
        // landscape, otherwise 40dp.
        return isReaderLandscape() ? (int) (density * 32) : (int) (density * 40);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * return in DP
     */
    public int getFontSize() {
        // An index outside 0..8 throws ArrayIndexOutOfBoundsException.
        return FONT_SIZES[fontSizeIndex];
    }

    public int getFontSizeIndex() {
        return fontSizeIndex;
    }

    public void setFontSizeIndex(int index) {
        // The index is not range-checked; the value is saved and a relayout is requested only on
        // change.
        if (index != fontSizeIndex) {
            this.fontSizeIndex = index;
            prefs.edit().putInt("font_size_index", index).apply();
            notifyConfigChanged(true);
        }
    }

    public int getPadFontSize() {
        return PAD_FONT_SIZES[fontSizeIndex];
    }

    public int getFontSizePx() {
        // Converts dp to px with the current resource metrics, not the cached density; 18dp at
        // density 3 gives 54.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getFontSize(), AppUtils.getContext().getResources().getDisplayMetrics());
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public FontInfo getFont() {
        return font;
    }

    public void setFont(FontInfo font) {
        // Compared with FontInfo.equals; a null font throws NullPointerException here.
        if (!font.equals(this.font)) {
            this.font = font;
            prefs.edit().putString("font", font.getKey()).apply();
            notifyConfigChanged(true);
        }
    }

    public int getLineSpacingIndex() {
        return lineSpacingIndex;
    }

    public void setLineSpacingIndex(int index) {
        // The caller must keep the index in 0..6, because getLineSpacing and getPadLineSpacing
        // index by it without checks.
        if (index != lineSpacingIndex) {
            this.lineSpacingIndex = index;
            prefs.edit().putInt("line_spacing_index", index).apply();
            notifyConfigChanged(true);
        }
    }

    public float getLineSpacing() {
        return LINE_SPACINGS[lineSpacingIndex];
    }

    public float getPadLineSpacing() {
        return PAD_LINE_SPACINGS[lineSpacingIndex];
    }

    public void updateDisplayMetrics(DisplayMetrics metrics) {
        // Only densityDpi is compared; density is copied along with it, and display width and
        // height are not touched.
        if (densityDpi != metrics.densityDpi) {
            densityDpi = metrics.densityDpi;
            density = metrics.density;
            Logger.d("ReadingConfig", "setDisplayMetrics: mDensityDpi = " + densityDpi + ", metrics.densityDpi = " + metrics.densityDpi);
            notifyConfigChanged(true);
        }
    }

    public float getDensity() {
        return density;
    }

    public int getDensityDpi() {
        return densityDpi;
    }

    public int getBrightness() {
        // Night versus day is decided by the runtime type of the current ReaderTheme.
        if (theme.getTheme() instanceof NightTheme2) {
            return nightBrightness;
        } else {
            return brightness;
        }
    }

    public int setBrightness(int brightness) {
        // A night value is kept in memory only, while a day value is persisted. Neither is
        // clamped, and the stored value is returned.
        if (theme.getTheme() instanceof NightTheme2) {
            nightBrightness = brightness;
            return nightBrightness;
        }
        this.brightness = brightness;
        prefs.edit().putInt("brightness", brightness).apply();
        return this.brightness;
    }

    public boolean isBrightnessFollowSystem() {
        if (theme.getTheme() instanceof NightTheme2) {
            return nightBrightnessFollowSystem;
        } else {
            return brightnessFollowSystem;
        }
    }

    public void setBrightnessFollowSystem(boolean brightnessFollowSystem) {
        // Splits the same way as setBrightness: only the day flag is persisted.
        if (theme.getTheme() instanceof NightTheme2) {
            nightBrightnessFollowSystem = brightnessFollowSystem;
        } else {
            this.brightnessFollowSystem = brightnessFollowSystem;
            prefs.edit().putBoolean("brightness_follow_system", brightnessFollowSystem).apply();
        }
    }

    public ReaderTheme getTheme() {
        return this.theme.getTheme();
    }

    public void applyThemeTransition(ThemeEnum newTheme) {
        // Captures the current enum through the theme object. The cast throws ClassCastException
        // if ANIM's theme is not a TransitionTheme. The theme that becomes current is ANIM;
        // newTheme is only handed to the transition.
        ThemeEnum oldTheme = theme.getTheme().getThemeEnum();
        TransitionTheme transition = (TransitionTheme) ThemeEnum.ANIM.getTheme();
        transition.startTransition(oldTheme, newTheme);
        setTheme(ThemeEnum.ANIM);
    }

    public void setTheme(ThemeEnum themeEnum) {
        // Also runs when the same theme is set again while in night mode. Only DayTheme instances
        // update lastDayTheme. Config listeners are notified without relayout before theme
        // listeners.
        if (!themeEnum.equals(this.theme) || this.theme.getTheme().isNightMode()) {
            this.theme = themeEnum;
            prefs.edit().putString("theme", themeEnum.name()).apply();
            if (themeEnum.getTheme() instanceof DayTheme) {
                this.lastDayTheme = themeEnum;
                prefs.edit().putString("last_day_theme", themeEnum.name()).apply();
            }
            notifyConfigChanged(false);
            notifyThemeChanged();
        }
    }

    public ThemeEnum getLastDayTheme() {
        return lastDayTheme;
    }

    public Animation getAnimation() {
        return animation;
    }

    public AutoAnimation getAutoAnimation() {
        return autoAnimation;
    }

    public void setAutoAnimation(AutoAnimation autoAnimation) {
        // Notifies no one; isAutoMoveAnimation sees the new value at once.
        this.autoAnimation = autoAnimation;
        prefs.edit().putString("auto_animation", autoAnimation.name()).apply();
    }

    public void setAnimation(Animation animation) {
        // Changes are saved and notified with relayout false, only when the value differs.
        if (this.animation != animation) {
            this.animation = animation;
            prefs.edit().putString("animation", animation.name()).apply();
            notifyConfigChanged(false);
        }
    }

    public void setReadingProgress(ReadingProgress readingProgress) {
        if (this.readingProgress != readingProgress) {
            this.readingProgress = readingProgress;
            prefs.edit().putString("reading_progress", readingProgress.name()).apply();
            notifyConfigChanged(false);
        }
    }

    public ReadingProgress getReadingProgress() {
        return readingProgress;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public boolean isVolumeTurnPage() {
        return volumeTurnPage;
    }

    public void setVolumeTurnPage(boolean volumeTurnPage) {
        this.volumeTurnPage = volumeTurnPage;
        prefs.edit().putBoolean("volume_turn_page", volumeTurnPage).apply();
    }

    public boolean isClickLeftToTurnPageBack() {
        return clickLeftToTurnPageBack;
    }

    public void setClickLeftToTurnPageBack(boolean clickLeftToTurnPageBack) {
        this.clickLeftToTurnPageBack = clickLeftToTurnPageBack;
        prefs.edit().putBoolean("click_left_to_turn_page_back", clickLeftToTurnPageBack).apply();
    }

    public int getHeaderHeight() {
        return (int) (density * 24);
    }

    /**
     * 获取屏幕常亮的时间
     */
    public long getAutoCloseMillis() {
        // FIVE falls to the default of 300000 ms. ALWAYS is a finite 43200000 ms, which is 12
        // hours. The stored default FIFTEEN gives 900000.
        AutoCloseDuration autoCloseDuration = getAutoCloseDuration();
        switch (autoCloseDuration) {
            case TEN:
                return 600000L;
            case FIFTEEN:
                return 900000L;
            case THIRTY:
                return 1800000L;
            case HOUR:
                return 3600000L;
            case ALWAYS:
                return 43200000L;
            default:
                return 300000L;
        }
    }

    public String getAutoCloseLabel() {
        // The labels follow the same cases as getAutoCloseMillis, with FIVE again taking the
        // default.
        AutoCloseDuration autoCloseDuration = getAutoCloseDuration();
        switch (autoCloseDuration) {
            case TEN:
                return "10分钟";
            case FIFTEEN:
                return "15分钟";
            case THIRTY:
                return "30分钟";
            case HOUR:
                return "60分钟";
            case ALWAYS:
                return "常亮";
            default:
                return "5分钟";
        }
    }

    public AutoCloseDuration getAutoCloseDuration() {
        // Read from preferences on every call, defaulting to FIFTEEN; an unknown stored name makes
        // valueOf throw.
        return AutoCloseDuration.valueOf(prefs.getString("auto_close_duration", AutoCloseDuration.FIFTEEN.name()));
    }

    public SpeechTone getSpeechTone() {
        return SpeechTone.valueOf(prefs.getString("speech_tone", SpeechTone.NORMAL_FEMALE.name()));
    }

    public void setSpeechTone(SpeechTone tone) {
        // Persists before notifying; listeners get no argument, so they must call getSpeechTone
        // for the value.
        prefs.edit().putString("speech_tone", tone.name()).apply();
        notifySpeechToneChanged();
    }

    public int getSpeechSpeed() {
        return prefs.getInt("speech_speed", 50);
    }

    public void setSpeechSpeed(int speed) {
        prefs.edit().putInt("speech_speed", speed).apply();
        notifySpeechSpeedChanged();
    }

    public void setAutoCloseDuration(AutoCloseDuration autoCloseDuration) {
        // Wake-lock listeners are told after saving, so getAutoCloseMillis already returns the new
        // time.
        prefs.edit().putString("auto_close_duration", autoCloseDuration.name()).apply();
        notifyWakeLockTimeChanged();
    }

    @Override
    public int getScreenWidth() {
        // For example, a 1080-wide portrait display at density 3 with paddingRight 60 gives 1080 +
        // 60 - 60 = 1080.
        return getDisplayWidth() + getHorizontalPadding() - getPaddingRight();
    }

    @Override
    public int getScreenHeight() {
        return getDisplayHeight();
    }

    @Override
    public float getMarginTop() {
        return getTopPadding();
    }

    @Override
    public float getMarginBottom() {
        return getBottomPadding();
    }

    @Override
    public int getLineWordNum() {
        // Subtracts padding on both sides and divides by the font size in px, with a floor of 1.
        // For example, (1080 - 120) / 54 = 17.
        int width = getScreenWidth() - getHorizontalPadding() * 2;
        return Math.max(width / getFontSizePx(), 1);
    }

    @Override
    public float getMarginLeft() {
        return getHorizontalPadding();
    }


    @Override
    public String getCssPath() {
        return DangUtils.getCssPath(AppUtils.getContext());
    }

    @Override
    public String getDictPath() {
        return "";
    }

    @Override
    public WrapClass.FontFamily[] getFontFamilyArray() {
        return new WrapClass.FontFamily[]{};
    }

    @Override
    public String getHyphenPath() {
        return "";
    }

    @Override
    public float getPageFactor() {
        // Uses the phone tables, not the pad ones. Index 3 for both gives 6.5 / 18 * 3.5 ≈ 1.264.
        // Every call logs.
        final float lineSpacing = getLineSpacing();
        final int fontSize = getFontSize();
        float factor = lineSpacing / fontSize * pageFactorScale;
        Logger.i("ReadingConfig", "getPageFactor: linespace: " + lineSpacing + " size: " + fontSize + " factor: " + factor);
        return factor;
    }

    @Override
    public String getRulePath() {
        return "";
    }

    @Override
    public boolean isPadScreenIsLarge() {
        return false;
    }

    @Override
    public String getFontPath() {
        String path = getFont().getPath();
        // TextUtils.isEmpty covers both null and "", and either falls back to
        // FontUtils.getFontPath().
        if (TextUtils.isEmpty(path)) {
            //默认字体路径
            path = FontUtils.getFontPath();
            Logger.i("WrapClass", "ReadingConfig: getFontPath: " + path);
        }
        return path;
    }

    @Override
    public int getReaderBgColor() {
        return getTheme().getDefaultTextColor();
    }

    @Override
    public int getFontColor() {
        return getTheme().getBarTextColor();
    }

    @Override
    public String getFontName() {
        return getFont().getKey();
    }

    public int getRoundedDensity() {
        // Truncates, so density 2.75 gives 2.
        return (int) (density * 1);
    }

    public void addOnConfigChangedListener(ConfigListener listener) {
        configListeners.add(listener);
    }

    public void removeOnConfigChangedListener(ConfigListener listener) {
        configListeners.remove(listener);
    }

    /**
     * Called with relayout true for font, size, spacing, padding and density changes, and false
     * for theme, animation and progress.
     */
    public void notifyConfigChanged(boolean relayout) {
        for (ConfigListener listener : configListeners) {
            listener.onConfigChanged(relayout);
        }
    }

    public void addOnThemeChangedListener(ThemeListener listener) {
        themeListeners.add(listener);
    }

    public void removeOnThemeChangedListener(ThemeListener listener) {
        themeListeners.remove(listener);
    }

    private void notifyThemeChanged() {
        for (ThemeListener listener : themeListeners) {
            listener.onThemeChanged();
        }
    }

    public void addOnWakeLockTimeChangedListener(WakeLockListener listener) {
        wakeLockListeners.add(listener);
    }

    public void removeOnWakeLockTimeChangedListener(WakeLockListener listener) {
        wakeLockListeners.remove(listener);
    }

    private void notifyWakeLockTimeChanged() {
        for (WakeLockListener listener : wakeLockListeners) {
            listener.onWakeLockTimeChanged();
        }
    }

    public void addSpeechListener(SpeechListener listener) {
        speechListeners.add(listener);
    }

    public void removeSpeechListener(SpeechListener listener) {
        speechListeners.remove(listener);
    }

    public void addOnAutoReadChangedListener(AutoReadListener listener) {
        autoReadListeners.add(listener);
    }

    public void removeOnAutoReadChangedListener(AutoReadListener listener) {
        autoReadListeners.remove(listener);
    }

    private void notifyAutoReadChanged(boolean autoRead, int speed) {
        for (AutoReadListener listener : autoReadListeners) {
            listener.onAutoReadChanged(autoRead, speed);
        }
    }

    @Override
    public String toString() {
        // Calls getPageFactor, so it logs. The right padding slot repeats getMarginLeft.
        return "ReadingConfig{" +
                "size=" + getScreenWidth() + "x" + getScreenHeight() +
                ", padding=[" + getMarginLeft() + ", " + getMarginTop() + ", " + getMarginLeft() + ", " + getMarginBottom() + "]" +
                ", words=" + getLineWordNum() +
                ", css=" + getCssPath() +
                ", dict=" + getDictPath() +
                ", rule=" + getRulePath() +
                ", hyphen=" + getHyphenPath() +
                ", factor=" + getPageFactor() +
                ", large=" + isPadScreenIsLarge() +
                '}';
    }

    private void notifyTtsRunningChanged(boolean enable) {
        for (SpeechListener listener : speechListeners) {
            listener.onSpeechRunningChanged(enable);
        }
    }

    private void notifySpeechToneChanged() {
        for (SpeechListener listener : speechListeners) {
            listener.onToneChanged();
        }
    }

    private void notifySpeechSpeedChanged() {
        for (SpeechListener listener : speechListeners) {
            listener.onSpeedChanged();
        }
    }

    public void notifySpeechPauseChanged(boolean isPause) {
        // These three are public triggers that only forward the event to speech listeners and
        // change no state here.
        for (SpeechListener listener : speechListeners) {
            listener.onSpeechPauseChanged(isPause);
        }
    }

    public void notifySpeechNextChapter() {
        for (SpeechListener listener : speechListeners) {
            listener.onSpeechNextChapter();
        }
    }

    public void notifySpeechPreviousChapter() {
        for (SpeechListener listener : speechListeners) {
            listener.onSpeechPreviousChapter();
        }
    }

    public boolean isReaderLandscape() {
        // Read from preferences on every call; defaults to portrait (false).
        return prefs.getBoolean("reader_orientation_landscape", false);
    }

    public void setReaderLandscape(boolean isLandScape) {
        // Compares with the in-memory field, not with preferences. It does not swap the display
        // size, which happens only in the constructor, and it notifies no one.
        if (this.landscape != isLandScape) {
            this.landscape = isLandScape;
            saveReaderLandscape(isLandScape);
        }

    }

    public void saveReaderLandscape(boolean isLandScapeSaved) {
        // Writes the preference only; the landscape field keeps its value.
        prefs.edit().putBoolean("reader_orientation_landscape", isLandScapeSaved).apply();
    }

    public interface ThemeListener {
        void onThemeChanged();
    }

    public interface ConfigListener {
        void onConfigChanged(boolean relayout);
    }

    public interface WakeLockListener {
        void onWakeLockTimeChanged();
    }

    public interface AutoReadListener {
        /**
         * active mirrors autoRead, and autoReadSpeed is the saved or newly set speed.
         */
        void onAutoReadChanged(boolean active, int autoReadSpeed);
    }

    public interface SpeechListener {
        void onSpeechNextChapter();

        void onSpeechPreviousChapter();

        void onToneChanged();

        void onSpeedChanged();

        void onSpeechRunningChanged(boolean enableTts);

        void onSpeechPauseChanged(boolean isPause);
    }
}
