/*
 * Process-wide static holder of the day/night theme that calls each registered listener
 * synchronously on every setTheme.
 */
package com.lanrera.zxbook.view;

import java.util.HashSet;
import java.util.Set;

public class BrowserThemeManager {
    public static final int THEME_DAY = 0;
    public static final int THEME_NIGHT = 1;
    /**
     * A HashSet, so adding the same listener twice registers it once.
     */
    private static Set<ThemeChangeListener> themeListeners = new HashSet<>();
    private static int theme = THEME_DAY;

    public static int getTheme() {
        return theme;
    }

    /**
     * The new value is stored before notifying, and listeners are called even when the theme did
     * not change.
     */
    public static void setTheme(int theme) {
        BrowserThemeManager.theme = theme;
        for (ThemeChangeListener listener : themeListeners) {
            listener.onThemeChanged(BrowserThemeManager.theme);
        }
    }

    public static void addThemeListener(ThemeChangeListener themeListener) {
        themeListeners.add(themeListener);
    }

    public static void removeThemeListener(ThemeChangeListener themeListener) {
        themeListeners.remove(themeListener);
    }

    public static boolean isDayTheme() {
        return theme == THEME_DAY;
    }
}
