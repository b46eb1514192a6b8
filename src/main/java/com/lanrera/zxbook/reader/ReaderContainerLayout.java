/*
 * Turns a downward drag on the reader into a pull gesture. The content scrolls down with the
 * finger up to a limit, and each PullListener is told when the pull starts, moves, crosses the
 * threshold, is released and finishes. On release a Scroller animates back to the touch-down
 * point, and computeScroll sends the remaining progress updates until the reset. BookmarkManager's
 * syncing flag is true from pull start to reset, and nothing is intercepted until BookmarkManager
 * is initialized.
 */
package com.lanrera.zxbook.reader;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.bookmark.BookmarkManager;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.utils.DisplayUtil;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class ReaderContainerLayout extends FrameLayout {
    private ReaderController reader;
    /**
     * A pull must go past this distance (zx_distance_60) to count as isUp for threshold changes
     * and release.
     */
    private float pullThreshold;
    private int touchSlop;
    private PointF touchDownPoint = new PointF();
    private PointF touchCurrentPoint = new PointF();

    private Scroller scroller;
    private final int scrollDuration = 400;

    private List<PullListener> listeners;
    private boolean pullStarted = false;
    /**
     * Records which side of pullThreshold the last move was on, so onThresholdChanged fires only
     * when that side changes.
     */
    private boolean thresholdCrossed;
    /**
     * Status bar height; a touch starting above it is swallowed and never starts a pull.
     */
    private int topZoneHeight;
    private boolean startedNearTop;


    public ReaderContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        listeners = new ArrayList<>();
        init(context);
    }

    public void addListener(PullListener listener) {
        listeners.add(listener);
    }

    private void init(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        pullThreshold = ResourceUtil.getDimension2(R.dimen.zx_distance_60);
        scroller = new Scroller(context, new LinearInterpolator());
        topZoneHeight = StatusBarUtils.getStatusBarHeight(context);
    }

    public void setReader(ReaderController reader) {
        this.reader = reader;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the return animation runs every event is intercepted, and onTouchEvent swallows
        // it, so no new gesture starts mid-animation.
        if (!scroller.isFinished()) {
            return true;
        }
        if (!BookmarkManager.getInstance().isInitialized()) {
            return false;
        }

        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownPoint.set(x, y);
                touchCurrentPoint.set(touchDownPoint);
                pullStarted = false;
                thresholdCrossed = false;
                // Touch-down state is reset here because, once a later move is intercepted,
                // onTouchEvent never sees this ACTION_DOWN.
                startedNearTop = y < topZoneHeight;
                break;
            case MotionEvent.ACTION_MOVE:
                float dellx = x - touchDownPoint.x;
                float delly = y - touchDownPoint.y;
                if (startedNearTop) {
                    return true;
                }
                // Intercepts only a mainly downward move past the slop outside auto-read and
                // up-down animation modes. Example with slop 24: down 30 and sideways 10 is
                // intercepted; down 30 and sideways 40 stays with the children.
                if (delly > touchSlop && Math.abs(delly) > Math.abs(dellx)
                        && !ReadingConfig.getInstance().isAutoRead()
                        && !ReadingConfig.getInstance().isUpDownAnimation()) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scroller.isFinished()) {
            return true;
        }
        // Gestures begun in the status bar zone are consumed without any pull.
        if (startedNearTop) {
            return true;
        }

        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                reader.acquireWakeLock();
                touchDownPoint.set(x, y);
                touchCurrentPoint.set(touchDownPoint);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = y - touchDownPoint.y;
                // Upward movement is ignored; the pull follows the finger only while it is below
                // the touch-down point.
                if (dy > 0) {
                    touchCurrentPoint.set(x, y);
                    // The first move past the slop only starts the pull; progress updates begin
                    // with the next move.
                    if (Math.abs(dy) > touchSlop || pullStarted) {
                        if (pullStarted) {
                            updatePull(touchDownPoint, touchCurrentPoint);
                        } else {
                            beginPull();
                            pullStarted = true;
                        }
                        // Example with a threshold of 180 px: dy 200 fires true, then dy 150 fires
                        // false, then dy 190 fires true again; exactly 180 fires nothing.
                        if (!thresholdCrossed && Math.abs(dy) > pullThreshold) {
                            notifyThresholdChanged(true);
                            thresholdCrossed = true;
                        } else if (thresholdCrossed && Math.abs(dy) < pullThreshold) {
                            notifyThresholdChanged(false);
                            thresholdCrossed = false;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A lift above the start keeps the last downward point, so the return animation
                // never starts above the touch-down position.
                if (y > touchDownPoint.y) {
                    touchCurrentPoint.set(x, y);
                }
                // Runs on every up or cancel, whether or not a pull started.
                finishPull(touchDownPoint, touchCurrentPoint);
                break;
        }
        return super.onTouchEvent(event);
    }

    private void finishPull(PointF startPoint, PointF endPoint) {
        // Animates y from the release point back to the touch-down y over scrollDuration (400 ms);
        // x stays 0.
        scroller.startScroll(0, (int) endPoint.y, 0, (int) (startPoint.y - endPoint.y), scrollDuration);
        invalidate();
        float dy = endPoint.y - startPoint.y;
        for (PullListener listener : listeners) {
            // Strict comparison: a release exactly at the threshold does not count as isUp.
            listener.onPullRelease(dy > pullThreshold);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int currentX = scroller.getCurrX();
            int currentY = scroller.getCurrY();
            // Each frame uses the animated y as the current point, so listeners get progress
            // during the return too.
            touchCurrentPoint.set(currentX, currentY);
            updatePull(touchDownPoint, touchCurrentPoint);
            // Once the final position is reached the pull ends and listeners reset.
            if (scroller.getFinalX() == currentX && scroller.getFinalY() == currentY) {
                endPull();
            }
            invalidate();
        }
    }

    private void notifyThresholdChanged(boolean isUp) {
        for (PullListener listener : listeners) {
            listener.onThresholdChanged(isUp);
        }
    }

    private void updatePull(PointF startPoint, PointF endPoint) {
        float dy = endPoint.y - startPoint.y;
        float maxOffset = DisplayUtil.dpToPx(getContext(), 126);
        // A negative scroll moves the content down, capped at 126 dp. Example with a cap of 378
        // px: dy 300 scrolls to -300, dy 500 to -378; listeners still get the uncapped points.
        scrollTo(0, (int) -(dy > maxOffset ? maxOffset : dy));
        for (PullListener listener : listeners) {
            listener.onPullProgress(startPoint, endPoint);
        }
    }

    private void beginPull() {
        // Set true here and false in endPull(), spanning the whole pull including the return
        // animation.
        BookmarkManager.getInstance().setSyncing(true);
        for (PullListener listener : listeners) {
            listener.onPullStart();
        }
    }

    private void endPull() {
        BookmarkManager.getInstance().setSyncing(false);
        for (PullListener listener : listeners) {
            listener.onPullReset();
        }
    }


    /**
     * Gesture order: start, then progress and threshold changes while dragging, release on lift,
     * and reset when the return animation ends; listeners are called in the order they were added.
     */
    public interface PullListener {
        void onPullStart();

        void onPullProgress(PointF startPoint, PointF endPoint);

        void onThresholdChanged(boolean isUp);

        void onPullReset();

        void onPullRelease(boolean isUp);
    }
}
