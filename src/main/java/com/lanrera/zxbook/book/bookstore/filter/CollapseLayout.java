/*
 * Animates the vertical scroll of this layout's content between 0 and a given offset, so content
 * slides out of and back into view. Expand and collapse share one ValueAnimator field. Expand is
 * ignored while that animator is running, whereas collapse cancels it and scrolls back from
 * wherever the content currently sits. When an animation ends, every registered listener receives
 * the expanded flag as it stands at that moment. Detaching from the window drops all listeners and
 * stops a running animation.
 */
package com.lanrera.zxbook.book.bookstore.filter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

public class CollapseLayout extends LinearLayout {
    /**
     * Duration in milliseconds for expand(int), and the only duration collapse() ever uses.
     */
    private final int defaultDuration = 400;
    /**
     * A HashSet, so registering the same listener twice notifies it once, and notification order
     * is unspecified.
     */
    private Set<CollapseListener> listeners = new HashSet<>();
    /**
     * Set when an animation starts, not when it ends, so isExpanded() reports the target state
     * even mid-animation.
     */
    private boolean expanded = false;
    private ValueAnimator animator;

    public CollapseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCollapseListener(CollapseListener listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    private void notifyListeners(boolean collapsed) {
        for (CollapseListener listener : listeners) {
            listener.onCollapse(collapsed);
        }
    }

    public void expand(int distance) {
        startAnimation(distance, defaultDuration);
    }

    public void expand(int distance, int duration) {
        startAnimation(distance, duration);
    }

    private void startAnimation(int distance, int duration) {
        // Any running animation, expand or collapse, makes this request a no-op, and listeners
        // hear nothing about it.
        if (animator != null && animator.isStarted()) {
            return;
        }
        expanded = true;
        // Always starts from scroll 0, not the current scroll; for example, expand(300) scrolls
        // the content from y=0 to y=300.
        animator = ValueAnimator.ofInt(0, distance);
        animator.setDuration(duration);
        animator.addUpdateListener(this::onExpandAnimationUpdate);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // If collapse() cancels this animator, onAnimationEnd still fires after the
                // cancel, and because collapse already cleared the flag, listeners receive false.
                CollapseLayout.this.notifyListeners(expanded);
            }
        });
        animator.start();
    }

    private void onExpandAnimationUpdate(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        scrollTo(0, value);
    }

    public void collapse() {
        expanded = false;
        // Read before cancelling so the collapse resumes from the interrupted position; for
        // example, an expand stopped at 150 of 300 animates from 150 back to 0.
        int originScrollY = getScrollY();
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(originScrollY, 0);
        animator.setDuration(defaultDuration);
        animator.addUpdateListener(this::onCollapseAnimationUpdate);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                CollapseLayout.this.notifyListeners(expanded);
            }
        });
        animator.start();
    }

    private void onCollapseAnimationUpdate(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        scrollTo(0, value);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Listeners are dropped so the set releases whatever they reference once the view leaves
        // the window.
        clearListeners();
        if (animator != null && animator.isStarted()) {
            animator.cancel();
            animator = null;
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public interface CollapseListener {
        void onCollapse(boolean collapsed);
    }
}
