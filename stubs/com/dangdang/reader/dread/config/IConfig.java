// Stand-in for the DangDang EPUB engine's layout settings interface (com.dangdang.reader.dread.config), not served.
package com.dangdang.reader.dread.config;

import com.dangdang.reader.dread.jni.WrapClass;

public interface IConfig {
    int getScreenWidth();

    int getScreenHeight();

    float getMarginTop();

    float getMarginBottom();

    int getLineWordNum();

    float getMarginLeft();

    String getCssPath();

    String getDictPath();

    String getRulePath();

    String getHyphenPath();

    String getFontName();

    int getReaderBgColor();

    int getFontColor();

    float getPageFactor();

    WrapClass.FontFamily[] getFontFamilyArray();

    boolean isPadScreenIsLarge();

    String getFontPath();
}
