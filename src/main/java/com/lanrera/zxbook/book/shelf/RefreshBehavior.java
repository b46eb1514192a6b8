/*
 * Pulls a RefreshLayout down with nested scrolling in a CoordinatorLayout and pushes it back up,
 * keeping translationY between 0 and maxTranslation. Unlike the other two behaviors, it writes
 * consumed[1], so while it moves the child the scrolling view gets no scroll of its own. Downward
 * pulls are ignored while the layout is refreshing. setScrollEnabled(false) stops all movement.
 */
package com.lanrera.zxbook.book.shelf;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.lanrera.zxbook.utils.DisplayUtil;
import com.lanrera.zxbook.widget.refreshlayout.RefreshLayout;

public class RefreshBehavior extends CoordinatorLayout.Behavior<RefreshLayout> {
    private int maxTranslation;
    private boolean scrollEnabled;

    public RefreshBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default pull limit is the status bar height plus 162 dp in pixels.
        maxTranslation = DisplayUtil.getStatusBarHeight(context) + DisplayUtil.dpToPx(context, 162.0F);
        scrollEnabled = true;
    }

    public void setMaxTranslation(int maxTranslation) {
        this.maxTranslation = maxTranslation;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, RefreshLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        return handleRefreshStartScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, RefreshLayout child, View target, int dx, int dy, int[] consumed, int type) {
        handleRefreshPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }


    public boolean handleRefreshStartScroll(CoordinatorLayout coordinatorLayout, RefreshLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        return true;
    }

    public void handleRefreshPreScroll(CoordinatorLayout coordinatorLayout, RefreshLayout child, View target, int dx, int dy, int[] consumed, int type) {
        if(!scrollEnabled){
            return;
        }
        float oldY = child.getTranslationY();
        if (dy > 0) {
            if (oldY > 0) {
                // The whole dy is claimed even when the clamp below uses only part of it. Example:
                // oldY 30 and dy 50 end at 0, yet all 50 is consumed.
                consumed[1] = dy;
                float newY = Math.max(0, oldY - dy);
                child.setTranslationY(newY);
            }
        } else if (!child.isRefreshing()) {
            if (oldY < maxTranslation) {
                consumed[1] = dy;
                float newY = Math.min(maxTranslation, oldY - dy);
                child.setTranslationY(newY);
            }
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }
}
