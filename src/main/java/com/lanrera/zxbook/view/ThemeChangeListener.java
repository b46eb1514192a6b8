/*
 * Callback that receives the new int theme value when the theme changes.
 */
package com.lanrera.zxbook.view;

/**
 * 接收theme改变消息的观察者.
 */
public interface ThemeChangeListener {

    void onThemeChanged(int theme);
}
