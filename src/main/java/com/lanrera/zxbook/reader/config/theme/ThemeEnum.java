/*
 * Each constant builds and owns one theme object when the enum loads. The constructor calls
 * setTheme(this) so each theme knows its constant; NIGHT uses NightTheme2 while DARK uses
 * NightTheme.
 */
package com.lanrera.zxbook.reader.config.theme;

/**
 * @file 阅读器主题
 */
public enum ThemeEnum {
    NIGHT(new NightTheme2()),
    DAY(new DayTheme()),
    YELLOW(new YellowTheme()),
    GREEN(new GreenTheme()),
    PINK(new PinkTheme()),
    PINK_SCENE(new PinkSceneTheme()),
    BLUE(new BlueTheme()),
    BLUE_SCENE(new BlueSceneTheme()),
    DARK(new NightTheme()),
    ANIM(new TransitionTheme()),
    BROWN_PAPER(new BrownPaperTheme());


    private ReaderTheme mTheme;

    ThemeEnum(ReaderTheme theme) {
        mTheme = theme;
        mTheme.setTheme(this);
    }

    public ReaderTheme getTheme() {
        return mTheme;
    }
}
