/*
 * Slides a FrameLayout up out of view and back down in step with nested vertical scrolling in a
 * CoordinatorLayout. Every nested scroll is accepted. On each pre-scroll the child's translationY
 * moves by -dy, limited below by minus its own height and above by maxTranslation, and the child
 * is disabled once it is fully hidden. The two overrides delegate to the public handle methods,
 * which can also be called directly. setScrollEnabled(false) stops all movement.
 */
package com.lanrera.zxbook.book.shelf;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrera.zxbook.utils.DisplayUtil;

public class RecommendBehavior extends CoordinatorLayout.Behavior<FrameLayout> {
    private int maxTranslation;
    private boolean scrollEnabled;

    public RecommendBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default limit is the status bar height plus 98 dp in pixels. setMaxTranslation
        // replaces it.
        maxTranslation = DisplayUtil.getStatusBarHeight(context) + DisplayUtil.dpToPx(context, 98.0F);
        scrollEnabled = true;
    }

    public void setMaxTranslation(int maxTranslation) {
        this.maxTranslation = maxTranslation;
    }

    public int getMaxTranslation() {
        return maxTranslation;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FrameLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        return handleRecommendStartScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, FrameLayout child, View target, int dx, int dy, int[] consumed, int type) {
        handleRecommendPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }


    public boolean handleRecommendStartScroll(CoordinatorLayout coordinatorLayout, FrameLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        return true;
    }

    public void handleRecommendPreScroll(CoordinatorLayout coordinatorLayout, FrameLayout child, View target, int dx, int dy, int[] consumed, int type) {
        if(!scrollEnabled){
            return;
        }
        float oldY = child.getTranslationY();
        int height = child.getHeight();
        if (dy > 0) {
            // Example with height 200: oldY -150 and dy 80 clamp to -200. The next upward scroll
            // finds oldY already at -200 and only disables the child.
            if (oldY > -height) {
                float newY = Math.max(-height, oldY - dy);
                child.setTranslationY(newY);
            }else{
                child.setEnabled(false);
            }
        } else if (oldY < maxTranslation) {
            float newY = Math.min(maxTranslation, oldY - dy);
            child.setTranslationY(newY);
            // Any zero or downward dy while the child is below the limit re-enables it, undoing
            // the disable above.
            child.setEnabled(true);
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }
}
