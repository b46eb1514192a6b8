/*
 * Turns a stream of touch events into down, long-press, drag, fling, up and cancel calls on a
 * GestureCallback. ACTION_DOWN records the start point and posts this object to a main-thread
 * Handler as the long-press timer. Moving past the touch slop starts drag dispatch and cancels
 * that timer. ACTION_UP reports either a plain up, if the slop was never exceeded, or a fling with
 * velocities from a VelocityTracker. Every later callback also receives longPressFired, which
 * tells whether the timer ran before that event.
 */
package com.lanrera.zxbook.reader;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Implements Runnable itself, so the long-press timer is this object posted to the handler, and
 * removeCallbacks(this) cancels it.
 */
public class GestureTouchListener implements View.OnTouchListener, Runnable {

    private VelocityTracker velocityTracker;
    /**
     * Both points are single reused instances: callbacks get the same PointF objects, which are
     * overwritten on later events.
     */
    private PointF downPoint = new PointF();
    private PointF lastPoint = new PointF();
    private int touchSlopSquared;
    private int maxFlingVelocity;
    private int longPressTimeout;
    /**
     * Set on down and cleared once movement from downPoint exceeds the slop, so true at ACTION_UP
     * means the touch stayed within the slop.
     */
    private boolean dragging;
    /**
     * Reset by scheduleLongPress and set by run.
     */
    private boolean longPressFired = false;
    private GestureCallback callback;
    /**
     * The main looper makes run, and so onLongPress, execute on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public GestureTouchListener(Context context, GestureCallback callback) {
        this.callback = callback;
        int mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Kept squared so the distance test needs no square root.
        touchSlopSquared = mTouchSlop * mTouchSlop;
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Obtained lazily and recycled on up or cancel, so each gesture starts with an empty
        // tracker.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);

        int action = event.getAction();
        float currentX = event.getX();
        float currentY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downPoint.set(currentX, currentY);
                lastPoint.set(downPoint);
                dragging = true;
                // If the callback declines the down, the listener does not consume it and no long
                // press is scheduled.
                if(!dispatchDown(downPoint)) {
                    return false;
                }
                scheduleLongPress();
                break;
            case MotionEvent.ACTION_MOVE:
                // The change since the previous event, taken before lastPoint is overwritten.
                float lastX = lastPoint.x - currentX;
                float lastY = lastPoint.y - currentY;
                lastPoint.set(currentX, currentY);
                if (dragging) {
                    int dx = (int) (currentX - downPoint.x);
                    int dy = (int) (currentY - downPoint.y);
                    // With a slop of 8 the limit is 64: dx 5, dy 6 gives 61 and is ignored, while
                    // dx 6, dy 6 gives 72 and starts dragging.
                    if (dx * dx + dy * dy > touchSlopSquared) {
                        dispatchDrag(downPoint, lastPoint);
                        dragging = false;
                        cancelLongPress();
                    }
                } else if (Math.abs(lastX) >= 1 || Math.abs(lastY) >= 1) {
                    dispatchDrag(downPoint, lastPoint);
                    cancelLongPress();
                }
                break;
            case MotionEvent.ACTION_UP:
                cancelLongPress();
                lastPoint.set(currentX, currentY);
                if (dragging) {
                    dispatchUp(lastPoint);
                } else {
                    // Units of 1000 give pixels per second, capped at the platform's maximum fling
                    // velocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocityX = velocityTracker.getXVelocity();
                    float velocityY = velocityTracker.getYVelocity();
                    dispatchFling(downPoint, lastPoint, velocityX, velocityY);
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                dispatchCancel();
                cancelLongPress();
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                // Returns false, unlike every other handled action.
                return false;
        }
        return true;
    }

    /**
     * Clears longPressFired before posting, so a long press from an earlier gesture does not carry
     * over.
     */
    private void scheduleLongPress() {
        longPressFired = false;
        handler.postDelayed(this, longPressTimeout);
    }

    private void cancelLongPress() {
        handler.removeCallbacks(this);
    }

    public void cancel() {
        cancelLongPress();
    }

    @Override
    public void run() {
        longPressFired = true;
        dispatchLongPress(downPoint);
    }

    private boolean dispatchDown(PointF downPoint) {
        return callback.onDown(downPoint);
    }

    private void dispatchLongPress(PointF downPoint) {
        callback.onLongPress(downPoint);
    }

    private void dispatchDrag(PointF downPoint, PointF lastPoint) {
        callback.onDrag(downPoint, lastPoint, longPressFired);
    }

    private void dispatchFling(PointF downPoint, PointF lastPoint, float velocityX, float velocityY) {
        callback.onFling(downPoint, lastPoint, velocityX, velocityY, longPressFired);
    }

    private void dispatchUp(PointF lastPoint) {
        callback.onUp(lastPoint, longPressFired);
    }

    private void dispatchCancel() {
        callback.onCancel();
    }

    public interface GestureCallback {

        void onFling(PointF downPoint, PointF lastPoint, float velocityX, float velocityY, boolean longPressFired);

        void onDrag(PointF downPoint, PointF lastPoint, boolean longPressFired);

        void onUp(PointF lastPoint, boolean longPressFired);

        boolean onDown(PointF downPoint);

        void onLongPress(PointF downPoint);

        void onCancel();
    }

}
