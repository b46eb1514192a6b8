/*
 * Lets web page script drive the host activity's action bar: the title, subtitle, background,
 * title and back-icon color, and a text menu item whose taps are reported through a web callback.
 * The action bar is looked up once in setActivity and kept in mActionBar. While it is null, every
 * exposed method returns without doing anything. Color strings go through Color.parseColor, and
 * failures in the styling and menu calls are swallowed, so a bad argument from the page never
 * reaches the caller.
 */
package com.lanrera.android.hybrid.handler;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.lanrera.android.hybrid.R;
import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.CallBack;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.android.hybrid.support.theme.ThemeSupport;
import com.lanrera.android.hybrid.support.theme.actionbar.IActionBar;

public class ActionBarUrlHandler extends BaseUrlHandler {
    /**
     * Stays null until setActivity runs and may still be null afterwards, which is why every
     * method checks it first.
     */
    private IActionBar mActionBar;

    @Override
    public final String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.ActionBarUrlHandler";
    }

    @HandlerMethod
    public void hideMenu() {
        if (mActionBar != null) {
            try {
                mActionBar.hideMenu();
            } catch (Exception ignored) {
            }
        }
    }


    @HandlerMethod
    public void setActionBarColor(@Parameter("color") String color) {
        if (mActionBar != null) {
            try {
                // An unparseable color string makes parseColor throw, and the catch drops it, so
                // the previous background stays in place.
                mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
            } catch (Exception ignored) {
            }
        }
    }

    @HandlerMethod
    public void setActionBarSubTitle(@Parameter("subTitle") String subTitle) {
        if (mActionBar != null) {
            // Not wrapped in a try, unlike the color and menu methods, so an exception from the
            // action bar here propagates to the caller.
            mActionBar.setSubtitle(subTitle);
        }
    }

    @HandlerMethod
    public void setActionBarTitle(@Parameter("title") String title) {
        if (mActionBar != null) {
            mActionBar.setTitle(title);
        }
    }

    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);
        // Reads mActivity after the base call has run. Until this method is called, mActionBar
        // stays null and every method in this handler does nothing.
        mActionBar = ThemeSupport.getActionBarFromActivity(mActivity);
    }

    @HandlerMethod
    public void setContentColor(@Parameter("color") String color) {
        if (mActionBar != null) {
            try {
                int colorInt = Color.parseColor(color);
                mActionBar.setTitleTextColor(colorInt);
                Drawable drawable = mActivity.getResources().getDrawable(R.drawable.zx_compaign_ic_back_dark);
                // With a multiplier of 0 and the color as the additive term, every pixel's RGB
                // becomes the given color while alpha is kept. So "#FF0000" turns the back arrow
                // solid red in its original shape.
                drawable.setColorFilter(new LightingColorFilter(0, colorInt));
                mActionBar.setHomeAsUpIndicator(drawable);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Runs exactly the same steps as setContentColor.
     */
    @HandlerMethod
    @Deprecated
    public void setTitleTextColor(@Parameter("color") String color) {
        if (mActionBar != null) {
            try {
                int colorInt = Color.parseColor(color);
                mActionBar.setTitleTextColor(colorInt);
                Drawable drawable = mActivity.getResources().getDrawable(R.drawable.zx_compaign_ic_back_dark);
                drawable.setColorFilter(new LightingColorFilter(0, colorInt));
                mActionBar.setHomeAsUpIndicator(drawable);
            } catch (Exception ignored) {
            }
        }
    }

    @HandlerMethod
    public void showMenu(@Parameter("menuText") String menuText, @CallBack HandlerMethodInfo.InvokeWebCallback callback) {
        if (mActionBar != null) {
            try {
                // The page callback is handed unchanged to the action bar's menu along with the
                // menu text.
                mActionBar.showMenu(menuText, callback);
            } catch (Exception ignored) {
            }
        }
    }
}
