/*
 * Exposes window and web view UI controls as annotated handler methods: status and navigation bar
 * icon tone and color, full-screen mode, scroll bars and clearing the web view's child views. Each
 * annotated method acts directly on the inherited mActivity or mWebView and keeps no state of its
 * own.
 */
package com.lanrera.android.hybrid.handler;

import android.graphics.Color;
import android.view.WindowManager;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.android.hybrid.utils.StatusBarUtil;

/**
 * 和UI操作全局相关的方法控制, 比如: 状态栏,导航栏...
 * 和actionbar无关
 */
public class CommonUIUrlHandler extends BaseUrlHandler {
    @HandlerMethod
    public void dismissLoadingProgress() {
        // Removes every child view of the web view, not the web view itself.
        mWebView.removeAllViews();
    }

    @Override
    public final String getHandlerKey() {
        // Being final, subclasses cannot replace this fixed key.
        return "com.lanrera.zxbook.common.hybrid.handler.CommonUIUrlHandler";
    }

    @HandlerMethod
    public void setDarkNavigationIcon(@Parameter("dark") boolean dark) {
        StatusBarUtil.setNavigationBarDarkIcon(mActivity, dark);
    }

    @HandlerMethod
    public void setDarkStatusBar(@Parameter("on") boolean on) {
        StatusBarUtil.setStatusBarDarkIcon(mActivity, on);
    }

    @HandlerMethod
    public void setNavigationColor(@Parameter("color") String color) {
        // Any exception, such as one from an unparseable string, is swallowed, so the navigation
        // bar keeps its current color.
        try {
            int colorInt = Color.parseColor(color);
            StatusBarUtil.setNavigationBarColor(mActivity, colorInt);
        } catch (Exception ignored) {
        }
    }

    @HandlerMethod
    public void showScrollBar(@Parameter("show") boolean show) {
        // One flag drives both axes, so they cannot be set separately here.
        mWebView.setHorizontalScrollBarEnabled(show);
        mWebView.setVerticalScrollBarEnabled(show);
    }

    @HandlerMethod
    public void showStatusBar(@Parameter("on") boolean on) {
        // True clears FLAG_FULLSCREEN so the status bar shows; false adds it to hide the bar.
        if (on) {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
