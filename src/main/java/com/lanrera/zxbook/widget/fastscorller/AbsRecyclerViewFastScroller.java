/*
 * Links a scroll bar and a RecyclerView in both directions. List scrolls reach onScrollListener,
 * which asks the subclass's calculator for a progress and moves the handle. Touches on the bar go
 * to a ScrollerTouchListener built with this view; getScrollProgress and scrollToProgress turn a
 * touch into a progress and a list position. Calculators appear only after layout, because
 * initCalculators runs from onLayout; until then both directions do nothing. The caller must call
 * setRecyclerView and also add getOnScrollListener() to the list.
 */
package com.lanrera.zxbook.widget.fastscorller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrera.zxbook.R;

/**
 * A bar with a draggable handle beside a RecyclerView: the handle follows the list's scroll, and
 * touching the bar scrolls the list to the touched spot. Subclasses give the layout (with
 * scroll_bar and scroll_handle) and the progress calculators.
 */
public abstract class AbsRecyclerViewFastScroller extends FrameLayout {
    protected final View bar;
    protected final View handle;
    private RecyclerView recyclerView;

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            ScrollProgressCalculator calculator = getScrollProgressCalculator();
            if (calculator != null) {
                setThumbPosition(calculator.computeProgress(recyclerView));
            }
        }
    };

    public AbsRecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getLayoutResourceId runs inside this super constructor, before a subclass's own fields
        // are set, so it must not read them.
        LayoutInflater.from(context).inflate(getLayoutResourceId(), this, true);
        bar = findViewById(R.id.scroll_bar);
        handle = findViewById(R.id.scroll_handle);
        // The inflated layout must contain scroll_bar and scroll_handle, since bar is used here
        // without a check.
        bar.setOnTouchListener(new ScrollerTouchListener(this));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // Only stores the list; the scroll listener is not registered here.
        this.recyclerView = recyclerView;
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public void setHandleBackground(Drawable drawable) {
        handle.setBackground(drawable);
    }

    public float getScrollProgress(MotionEvent event) {
        ScrollProgressCalculator calculator = getScrollProgressCalculator();
        // Returns 0 while no calculator exists yet.
        return calculator == null ? 0 : calculator.computeTouchProgress(event);
    }

    /** Scrolls the list to progress (0..1) of its items; the handle follows when asked. */
    public void scrollToProgress(float progress, boolean moveHandle) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }
        int count = recyclerView.getAdapter().getItemCount();
        // Example with 50 items: progress 0.5 gives 25, progress 1.0 gives 50 clamped to 49, and a
        // negative progress gives 0.
        int position = (int) Math.min(count - 1, Math.max(0, progress * count));
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        if (moveHandle) {
            setThumbPosition(progress);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout pass, so the calculators follow size changes.
        initCalculators();
    }

    protected abstract int getLayoutResourceId();

    protected abstract ScrollProgressCalculator getScrollProgressCalculator();

    public abstract void setThumbPosition(float y);

    protected abstract void initCalculators();
}
