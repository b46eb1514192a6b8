/*
 * Moves a view upward in step with nested vertical scrolling in a CoordinatorLayout and reports
 * how far it has moved. Every nested scroll is accepted. onNestedPreScroll shifts the child's
 * translationY by dy, clamped between -maxOffset and 0, and passes the new position to the
 * optional ProgressListener as a fraction. Nothing is written to consumed, so the scrolling view
 * still scrolls by the full dy. setScrollEnabled(false) freezes the child where it is.
 */
package com.lanrera.zxbook.book.shelf;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.lanrera.zxbook.utils.DisplayUtil;

public class ImageBehavior extends CoordinatorLayout.Behavior<View> {
    private float maxOffset;
    private ProgressListener progressListener;
    private boolean scrollEnabled;

    public ImageBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        // maxOffset is the status bar height plus 122 dp in pixels. It is the farthest the child
        // may move up.
        maxOffset = DisplayUtil.getStatusBarHeight(context) + DisplayUtil.dpToPx(context, 122.0F);
        scrollEnabled = true;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        return true;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed, int type) {
        if(!scrollEnabled){
            return;
        }

        float oldY = child.getTranslationY();
        // Example with maxOffset 300: oldY -100 and dy 50 give newY -150 and progress
        // (-150+300)/300 = 0.5. Fully up gives progress 0, and back at rest gives 1.
        if (dy > 0) {
            if (oldY > -maxOffset) {
                float newY = Math.max(-maxOffset, oldY - dy);
                child.setTranslationY(newY);
                if (progressListener != null) {
                    progressListener.onProgress((newY + maxOffset) / maxOffset);
                }
            }
        } else if (oldY < 0) {
            float newY = Math.min(0, oldY - dy);
            child.setTranslationY(newY);
            if (progressListener != null) {
                progressListener.onProgress((newY + maxOffset) / maxOffset);
            }
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    public interface ProgressListener {
        /**
         * Scroll progress
         *
         * @param progress 0-1
         */
        void onProgress(float progress);
    }
}
