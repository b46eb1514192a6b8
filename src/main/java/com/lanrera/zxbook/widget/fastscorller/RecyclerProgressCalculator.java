/*
 * Contract for reading a RecyclerView's current scroll position as a progress value.
 */
package com.lanrera.zxbook.widget.fastscorller;

import android.support.v7.widget.RecyclerView;

public interface RecyclerProgressCalculator {
    float computeProgress(RecyclerView recyclerView);
}
