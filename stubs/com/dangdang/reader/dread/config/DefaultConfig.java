// Stand-in for the DangDang EPUB engine's default layout settings: a 1080x1920 page, 20 chars a line.
package com.dangdang.reader.dread.config;

import android.graphics.Color;

import com.dangdang.reader.dread.jni.WrapClass;

public class DefaultConfig implements IConfig {
    @Override
    public int getScreenWidth() {
        return 1080;
    }

    @Override
    public int getScreenHeight() {
        return 1920;
    }

    @Override
    public float getMarginTop() {
        return 144;
    }

    @Override
    public float getMarginBottom() {
        return 120;
    }

    @Override
    public int getLineWordNum() {
        return 20;
    }

    @Override
    public float getMarginLeft() {
        return 60;
    }

    @Override
    public String getCssPath() {
        return "";
    }

    @Override
    public String getDictPath() {
        return "";
    }

    @Override
    public String getRulePath() {
        return "";
    }

    @Override
    public String getHyphenPath() {
        return "";
    }

    @Override
    public String getFontName() {
        return "sans-serif";
    }

    @Override
    public int getReaderBgColor() {
        return Color.WHITE;
    }

    @Override
    public int getFontColor() {
        return Color.BLACK;
    }

    @Override
    public float getPageFactor() {
        return 1f;
    }

    @Override
    public WrapClass.FontFamily[] getFontFamilyArray() {
        return new WrapClass.FontFamily[0];
    }

    @Override
    public boolean isPadScreenIsLarge() {
        return false;
    }

    @Override
    public String getFontPath() {
        return "/system/fonts/DroidSans.ttf";
    }
}
