/*
 * Adapts the platform android.app.ActionBar to IActionBar by forwarding each call to the wrapped
 * bar. ThemeSupport picks this adapter for activities that are not AppCompatActivity.
 */
package com.lanrera.android.hybrid.support.theme.actionbar;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;

import com.lanrera.android.hybrid.method.HandlerMethodInfo;

public class FrameworkActionBar implements IActionBar {
    private final ActionBar actionBar;

    /**
     * The bar must be non-null; ThemeSupport builds this only after getActionBar returned one.
     */
    public FrameworkActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    @Override
    public void hide() {
        actionBar.hide();
    }

    /**
     * Empty body, so hiding the menu has no effect through this adapter; setTitleTextColor and
     * showMenu below behave the same way.
     */
    @Override
    public void hideMenu() {

    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        actionBar.setBackgroundDrawable(drawable);
    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    @Override
    public void setDisplayShowHomeEnabled(boolean showHome) {
        actionBar.setDisplayShowHomeEnabled(showHome);
    }

    @Override
    public void setHomeAsUpIndicator(@Nullable Drawable indicator) {
        // The platform bar has setHomeAsUpIndicator only from API 18, so on older devices the
        // indicator stays unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            actionBar.setHomeAsUpIndicator(indicator);
        }
    }

    @Override
    public void setHomeButtonEnabled(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        actionBar.setSubtitle(subtitle);
    }

    @Override
    public void setTitle(CharSequence title) {
        actionBar.setTitle(title);
    }

    @Override
    public void setTitleTextColor(int colorValue) {

    }

    @Override
    public void show() {
        actionBar.show();
    }

    @Override
    public void showMenu(String type, HandlerMethodInfo.InvokeWebCallback menuCallback) {

    }
}
