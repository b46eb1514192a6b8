/*
 * Sits between the decor view and the activity's content. onInterceptTouchEvent notes where a
 * touch went down and whether it is within edgeSize of a tracked edge. Once the finger moves past
 * the touch slop it takes the gesture. onTouchEvent then moves the content with translationX and,
 * on release, either reports a finished swipe or snaps back. downX, dragEdge and dragging carry
 * this state between the two methods across one gesture.
 */
package com.lanrera.zxbook.widget.swipeback;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's decor content; a drag that starts at a tracked edge moves the content along
 * and, past a third of the width, finishes the swipe.
 */
public class SwipeBackLayout extends FrameLayout {
    /**
     * Bit flags, so EDGE_LEFT | EDGE_RIGHT (3) tracks both edges.
     */
    public static final int EDGE_LEFT = 1;
    public static final int EDGE_RIGHT = 2;

    private final int edgeSize;
    private final int touchSlop;
    private int trackingEdges = EDGE_LEFT;
    private SwipeListener listener;
    private View content;
    private float downX;
    private int dragEdge;
    private boolean dragging;

    public interface SwipeListener {
        void onSwipeBackStarted();

        void onSwipeBackFinished();
    }

    public SwipeBackLayout(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // 20 dp, truncated: at density 2.75 that is 55 px.
        edgeSize = (int) (20 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    static SwipeBackLayout attach(Activity activity, SwipeListener listener) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        SwipeBackLayout layout = new SwipeBackLayout(activity);
        layout.listener = listener;
        View child = decor.getChildAt(0);
        // If the decor has no child, content stays null and touches are never taken.
        if (child != null) {
            decor.removeView(child);
            layout.addView(child);
            layout.content = child;
        }
        decor.addView(layout);
        return layout;
    }

    /** Which edges start a swipe: EDGE_LEFT, EDGE_RIGHT or both. */
    public void setEdgeTrackingEnabled(int edges) {
        trackingEdges = edges;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                dragEdge = 0;
                // Left is checked first, so if both edges are tracked and overlap on a narrow
                // view, the left edge wins.
                if ((trackingEdges & EDGE_LEFT) != 0 && downX < edgeSize) {
                    dragEdge = EDGE_LEFT;
                } else if ((trackingEdges & EDGE_RIGHT) != 0 && downX > getWidth() - edgeSize) {
                    dragEdge = EDGE_RIGHT;
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Past the slop, returning true takes the gesture from the children, which get a
                // cancel, and sends the rest of it to onTouchEvent.
                if (dragEdge != 0 && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    listener.onSwipeBackStarted();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            boolean tracking = isEnabled() && content != null && dragEdge != 0;
            if (tracking && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                    && Math.abs(ev.getX() - downX) > touchSlop) {
                dragging = true;
                listener.onSwipeBackStarted();
            } else {
                // Reached when no child took the down. Returning true for a touch at a tracked
                // edge keeps the gesture coming here, so the drag can still start.
                return super.onTouchEvent(ev) || tracking;
            }
        }
        float dx = ev.getX() - downX;
        // The content only moves away from the edge it was dragged from; for the left edge, a
        // leftward dx gives 0.
        float offset = dragEdge == EDGE_LEFT ? Math.max(0, dx) : Math.min(0, dx);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(offset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Example on a view 1080 px wide: the limit is 360, so a release at 400 finishes
                // and one at 300 snaps back. A cancel counts as a release.
                if (Math.abs(offset) > getWidth() / 3f) {
                    // The content keeps its offset here; the listener ends the page.
                    listener.onSwipeBackFinished();
                } else {
                    content.setTranslationX(0);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
