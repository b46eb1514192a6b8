/*
 * Holds the extras key the renderer uses to look up the app info view id.
 */
package com.callenia.splash;

public class SplashViewBinder {
    public static String APPINFO = "appinfo";
}
