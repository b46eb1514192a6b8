/*
 * On post-create it wraps the window content in a SwipeBackLayout through getSwipeBackLayout and
 * enables it per isSwipeBackEnabled. The layout calls back here, and a finished swipe ends the
 * activity. It also routes ArchActivity's init callbacks to initViews and initData, and takes the
 * status bar text color from the night theme hooks.
 */
package com.lanrera.zxbook.widget.swipeback;

import android.os.Bundle;

import com.lanrera.zxbook.base.arch.ArchActivity;

/**
 * An ArchActivity that closes when the page is dragged off to the right from its left edge.
 * Subclasses set up their views in initViews and load data in initData.
 */
public abstract class SwipeBackActivity extends ArchActivity implements SwipeBackLayout.SwipeListener {
    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after onCreate, so the content view is already in the decor when it gets wrapped.
        super.onPostCreate(savedInstanceState);
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEnabled(isSwipeBackEnabled());
    }

    public SwipeBackLayout getSwipeBackLayout() {
        if (swipeBackLayout == null) {
            // The first call wraps the decor's content; later calls return the same layout.
            swipeBackLayout = SwipeBackLayout.attach(this, this);
        }
        return swipeBackLayout;
    }

    @Override
    public void initData2(Bundle savedInstanceState) {
        // Each base callback forwards to the hook named on its line: initData2 calls initViews,
        // and initView calls initData.
        initViews(savedInstanceState);
    }

    @Override
    public void initView() {
        initData();
    }

    public void initViews(Bundle savedInstanceState) {
    }

    public void initData() {
    }

    protected boolean isSwipeBackEnabled() {
        return true;
    }

    protected boolean isNightModeSupported() {
        return true;
    }

    protected boolean isNightTheme() {
        return false;
    }

    @Override
    protected boolean isStatusBarDarkText() {
        // Dark text unless both hooks say night; with the defaults it is dark.
        return !(isNightModeSupported() && isNightTheme());
    }

    @Override
    public void onSwipeBackStarted() {
    }

    @Override
    public void onSwipeBackFinished() {
        finish();
        // No exit animation, since the content has already slid off.
        overridePendingTransition(0, 0);
    }
}
