/*
 * Every touch event on the attached view becomes a progress passed to the scroller's
 * scrollToProgress with true.
 */
package com.lanrera.zxbook.widget.fastscorller;

import android.view.MotionEvent;
import android.view.View;

class ScrollerTouchListener implements View.OnTouchListener {
    private final AbsRecyclerViewFastScroller scroller;

    public ScrollerTouchListener(AbsRecyclerViewFastScroller scroller) {
        this.scroller = scroller;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float position = scroller.getScrollProgress(event);
        scroller.scrollToProgress(position,true);
        // Returning true keeps the whole gesture on this view.
        return true;
    }
}
