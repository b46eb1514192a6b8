/*
 * Lets page-driven code control the title bar without knowing whether the activity uses the
 * platform or the support action bar; ThemeSupport returns one of the two adapters.
 */
package com.lanrera.android.hybrid.support.theme.actionbar;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.lanrera.android.hybrid.method.CallBack;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;

/**
 * 为抽象ActionBar接口。
 */

public interface IActionBar {
    void setBackgroundDrawable(Drawable drawable);

    void setDisplayHomeAsUpEnabled(boolean showHomeAsUp);

    void setDisplayShowHomeEnabled(boolean showHome);

    void setHomeAsUpIndicator(@Nullable Drawable indicator);

    void setHomeButtonEnabled(boolean enabled);

    void setTitle(CharSequence title);

    void setSubtitle(CharSequence subtitle);

    void show();

    void hide();

    // 设置标题栏字体的颜色
    void setTitleTextColor(int colorValue);

    /**
     * Neither adapter in this package acts on it; both leave showMenu and hideMenu empty.
     */
    void showMenu(String type, @CallBack HandlerMethodInfo.InvokeWebCallback menuCallback);

    void hideMenu();
}
