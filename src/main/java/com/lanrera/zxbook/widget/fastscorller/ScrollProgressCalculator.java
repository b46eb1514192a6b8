/*
 * Extends the list-progress contract with conversion of a touch event into progress.
 */
package com.lanrera.zxbook.widget.fastscorller;

import android.view.MotionEvent;

public interface ScrollProgressCalculator extends RecyclerProgressCalculator {
    float computeTouchProgress(MotionEvent ev);
}
