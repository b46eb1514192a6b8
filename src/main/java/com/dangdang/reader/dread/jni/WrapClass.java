/*
 * Supplies reader layout, colour and font settings through IConfig. Each getter forwards to a
 * replaceable delegate set with setConfig, or else to the DefaultConfig built with the singleton.
 * initConfig pushes these values into the EpubWrap engine. The first call starts the parse engine
 * and registers a global and a basic font, and each call then applies colours and the current font
 * through resetConfig. A delegate set later reaches the engine only when resetConfig or initConfig
 * runs again.
 */
package com.dangdang.reader.dread.jni;

import android.content.Context;

import com.dangdang.reader.dread.config.DefaultConfig;
import com.dangdang.reader.dread.config.IConfig;
import com.lanrera.android.logger.Logger;

public class WrapClass implements IConfig {
    public static final String TAG = "WrapClass";

    /**
     * One entry of the array built by getFontFamilyArray.
     */
    public static class FontFamily {
        public String charset; //字符集
        public String fontName;        //字体名
        public String fontPath;        //字体文件路径

    }

    private static WrapClass sInstance;

    private WrapClass(IConfig defaultConfig, Context context) {
        mDefault = defaultConfig;
    }

    /**
     * Creates the singleton lazily under a class lock, checking null again inside it. Once the
     * instance exists, any Context passed on later calls has no effect.
     */
    public static WrapClass getInstance(Context context) {
        if (sInstance == null) {
            synchronized (WrapClass.class) {
                if (sInstance == null) {
                    sInstance = new WrapClass(new DefaultConfig(), context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Set by the first initConfig call, so engine start-up and font registration happen once per
     * instance, and later calls only re-apply settings.
     */
    private boolean hasInit = false;

    /**
     * mDefault is set in the constructor and never replaced. mDelegate stays null until setConfig,
     * and setConfig(null) sends every getter back to the defaults.
     */
    private IConfig mDefault, mDelegate;

    /**
     * Only swaps the source of values; the engine keeps its old colours and font until resetConfig
     * or initConfig is called.
     */
    public void setConfig(IConfig config) {
        mDelegate = config;
    }

    @Override
    public int getScreenWidth() {
        // As in the other overridden getters, a non-null delegate answers every call, even when
        // its value is zero or empty. Only getFontPath falls back per value.
        if (mDelegate != null)
            return mDelegate.getScreenWidth();
        return mDefault.getScreenWidth();
    }

    @Override
    public int getScreenHeight() {
        if (mDelegate != null)
            return mDelegate.getScreenHeight();
        return mDefault.getScreenHeight();
    }

    @Override
    public float getMarginTop() {
        if (mDelegate != null)
            return mDelegate.getMarginTop();
        return mDefault.getMarginTop();
    }

    @Override
    public float getMarginBottom() {
        if (mDelegate != null)
            return mDelegate.getMarginBottom();
        return mDefault.getMarginBottom();
    }

    @Override
    public int getLineWordNum() {
        if (mDelegate != null)
            return mDelegate.getLineWordNum();
        return mDefault.getLineWordNum();
    }

    /**
     * Reads the default config even when a delegate is set.
     */
    public int getDefaultLineWordNum() {
        return mDefault.getLineWordNum();
    }

    @Override
    public float getMarginLeft() {
        if (mDelegate != null)
            return mDelegate.getMarginLeft();
        return mDefault.getMarginLeft();
    }

    @Override
    public String getCssPath() {
        if (mDelegate != null)
            return mDelegate.getCssPath();
        return mDefault.getCssPath();
    }

    @Override
    public String getDictPath() {
        if (mDelegate != null)
            return mDelegate.getDictPath();
        return mDefault.getDictPath();
    }

    @Override
    public String getRulePath() {
        if (mDelegate != null)
            return mDelegate.getRulePath();
        return mDefault.getRulePath();
    }

    @Override
    public String getHyphenPath() {
        if (mDelegate != null)
            return mDelegate.getHyphenPath();
        return mDefault.getHyphenPath();
    }

    /**
     * Ignores the delegate; initConfig uses this path to register the global font.
     */
    public String getDefaultFontPath() {
        return mDefault.getFontPath();
    }

    @Override
    public String getFontName() {
        if (mDelegate != null)
            return mDelegate.getFontName();
        return mDefault.getFontName();
    }

    public String getDefaultFontName() {
        return mDefault.getFontName();
    }

    @Override
    public int getReaderBgColor() {
        if (mDelegate != null)
            return mDelegate.getReaderBgColor();
        return mDefault.getReaderBgColor();
    }

    @Override
    public int getFontColor() {
        if (mDelegate != null)
            return mDelegate.getFontColor();
        return mDefault.getFontColor();
    }

    @Override
    public float getPageFactor() {
        if (mDelegate != null)
            return mDelegate.getPageFactor();
        return mDefault.getPageFactor();
    }

    @Override
    public FontFamily[] getFontFamilyArray() {
        // Always returns exactly one entry, built from the default font path whatever delegate is
        // set.
        FontFamily[] ary = new FontFamily[1];
        for (int i = 0; i < ary.length; i++) {
            FontFamily font = new FontFamily();
            font.charset = "DD_CHARSET_DEFAULT";
            font.fontName = "bold";
            font.fontPath = mDefault.getFontPath();
            ary[i] = font;
        }
        return ary;
    }

    @Override
    public boolean isPadScreenIsLarge() {
        if (mDelegate != null)
            return mDelegate.isPadScreenIsLarge();
        return mDefault.isPadScreenIsLarge();
    }

    @Override
    public String getFontPath() {
        // Falls back to the default path both when no delegate is set and when the delegate
        // returns a null path; the delegate's getter is called twice on the success path.
        if (mDelegate != null && mDelegate.getFontPath() != null) {
            return mDelegate.getFontPath();
        }
        // Logged on either fallback, including when a delegate exists but returned null.
        Logger.i(TAG, "getFontPath: config null!");
        return mDefault.getFontPath();
    }

    public void resetConfig() {
        Logger.i(TAG, "resetConfig: " + this);
        EpubWrap ew = EpubWrap.getInstance();
        // Colours and font name/path come from the delegate when one is set, so calling this after
        // setConfig applies the new settings; resetData is called after they are set.
        ew.setBkForeColor(getReaderBgColor(), getFontColor());
        ew.setCurDefaultFont(getFontName(), getFontPath(), "");
        ew.resetData();
    }

    public void initConfig() {
        Logger.i(TAG, "initConfig: hasInit: " + hasInit + " " + this);
        // Repeat calls skip engine start-up and only re-apply colours and font.
        if (hasInit) {
            resetConfig();
            return;
        }
        // The flag is set before the setup steps below run.
        hasInit = true;
        EpubWrap ew = EpubWrap.getInstance();
        // The engine gets this wrapper as its config, so its reads go through the
        // delegate-or-default logic above.
        EpubWrap.initParseEngine(this);
        ew.addGlobalFont(getDefaultFontName(), getDefaultFontPath(), "");
        // The basic font uses a fixed system font path with the ANSI charset, while the global
        // font uses the default config's name and path.
        ew.addBasicFont(getDefaultFontName(), "/system/fonts/DroidSans.ttf", "DD_CHARSET_ANSI");
        resetConfig();
    }

    @Override
    public String toString() {
        // Built from the getters, so the printed values reflect the delegate when one is set.
        return "WrapClass{" +
                "size=(w*h)" + getScreenWidth() + "x" + getScreenHeight() +
                ", mDefaultFontName='" + getDefaultFontName() + '\'' +
                ", mDefaultFontPath='" + getDefaultFontPath() + '\'' +
                ", mFontName='" + getDefaultFontName() + '\'' +
                ", mFontPath='" + getFontPath() + '\'' +
                ", mCssPath='" + getCssPath() + '\'' +
                ", mXdbPath='" + getDictPath() + '\'' +
                ", mRulesPath='" + getRulePath() + '\'' +
                ", mHyphenPath='" + getHyphenPath() + '\'' +
                ", mBgColor=0x" + Integer.toHexString(getReaderBgColor()) +
                ", mForeColor=0x" + Integer.toHexString(getFontColor()) +
                ", mDefaultLineWordNum=" + getLineWordNum() +
                ", mIsPadScreenLarge=" + isPadScreenIsLarge() +
                ", mDefault=" + mDefault +
                '}';
    }
}
