/*
 * Vertical pull-to-refresh container: the first child other than the built-in header is the
 * content, and a downward pull moves the header and content together by translationY. Drags come
 * from two paths, its own touch interception or nested scrolling from the child, and the
 * nestedScrolling flag makes the touch path stand aside while a nested scroll runs. Releasing past
 * refreshThreshold runs animateToRefresh, which parks the header at headerHeight, sets refreshing
 * and calls the listener once. setRefreshing(false) or a short release runs animateReset back to
 * zero. While the settling flag is set, further drags and new animations are ignored.
 */
package com.lanrera.zxbook.widget.refreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ListViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 支持下拉刷新
 */
public class RefreshLayout extends ViewGroup implements NestedScrollingChild, NestedScrollingParent {

    /**
     * Extra wait after messageDelay before a refresh state change is applied, so the tip can show
     * for a while first.
     */
    private static final int settleDelay = 200;
    /**
     * Delay before the tip text appears once refreshing is turned off.
     */
    private static final int messageDelay = 400;
    /**
     * Finger travel is scaled by this before it becomes dragOffset; a 50px pull moves the header
     * 40px.
     */
    private static final float dragRate = 0.8f;
    /**
     * 拖拽物体的高度
     */
    private int headerHeight;
    /**
     * 逾过该值则认为需要刷新
     */
    private int refreshThreshold;
    /**
     * 拖动的垂直偏移
     */
    private float dragOffset;
    /**
     * 最大允许拖动高度
     */
    private int maxDrag;
    /**
     * 拖动刷新动画执行时间
     */
    private final int defaultDuration = 150;

    /**
     * Found lazily by ensureContentView; layout, measure and every translation step depend on it.
     */
    private View contentView;
    private RefreshHeaderView headerView;
    private OnRefreshListener refreshListener;
    private OnChildScrollUpCallback childScrollUpCallback;
    private float lastTouchY;
    /**
     * One of the MODE_ constants, chosen in onInterceptTouchEvent and read in onTouchEvent.
     */
    private int touchMode;
    private boolean refreshing;
    /**
     * True while a refresh or reset animation runs; it blocks touch handling and a second
     * animation.
     */
    private boolean settling;
    /**
     * Set between onNestedScrollAccepted and onStopNestedScroll, so touch-driven dragging stays
     * off during a nested scroll.
     */
    private boolean nestedScrolling;

    public RefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setNestedScrollingEnabled(true);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int touchSlop = (int) (38 * metrics.density);
        headerHeight = (int) (60 * metrics.density);
        // At density 2: touchSlop is 76, headerHeight 120, refreshThreshold 76 + (120 - 76) / 2 =
        // 98 and maxDrag 360 pixels.
        refreshThreshold = touchSlop + ((headerHeight - touchSlop) / 2);
        maxDrag = headerHeight * 3;
        headerView = new RefreshHeaderView(context);
        addView(headerView);
        // The header is child 0; a content child added later is picked up by the later
        // ensureContentView calls.
        ensureContentView();
    }

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * 设置刷新回调
     * @param listener request refresh
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * 设置刷新状态
     * @param refresh refreshing state
     */
    public void setRefreshing(boolean refresh){
        // A null message leaves the header tip text as it was.
        setRefreshingWithMessage(refresh, null);
    }

    /**
     * The parameter shadows the field: inside the Runnable, refreshing is the requested state and
     * RefreshLayout.this.refreshing is the current one.
     */
    public void setRefreshingWithMessage(final boolean refreshing, String message){
        if (this.refreshing) {
            // A tip is scheduled only if a refresh is currently running; it appears after 400ms.
            headerView.showTipDelayed(messageDelay, message);
        }
        // The state change lands 600ms later, after the tip has had time to show.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ensureContentView();
                if (refreshing) {
                    // A start request is dropped when a refresh is already running or the user is
                    // mid-drag.
                    if (RefreshLayout.this.refreshing || touchMode != MODE_IDLE) {
                        return;
                    }
                    //启动刷新
                    animateToRefresh();
                } else {
                    RefreshLayout.this.refreshing = false;
                    //重置视图
                    if (dragOffset >= 0) {
                        animateReset();
                    }
                }
            }
        }, messageDelay + settleDelay);
    }

    /**
     * 查询刷新状态
     * @return refresh state
     */
    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (getChildCount() == 0) {
            return;
        }
        ensureContentView();
        if (contentView == null) {
            return;
        }
        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();
        int childWidth = width - getPaddingLeft() - getPaddingRight();
        int childHeight = height - getPaddingTop() - getPaddingBottom();
        // The header sits fully above this view's top edge, so it stays hidden until a positive
        // translationY moves it down.
        headerView.layout(0, -headerHeight, width, 0);
        // Content fills the padded area; dragging moves it with translationY and never changes its
        // layout bounds.
        contentView.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureContentView();
        if (contentView == null) {
            return;
        }
        // Both children get exact specs: content takes the padded size and the header takes
        // headerHeight.
        contentView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        headerView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Picks the first child that is not the header and keeps it; later children are never
     * considered.
     */
    private void ensureContentView() {
        if (contentView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (!child.equals(headerView)) {
                    contentView = child;
                    // A clickable content view takes ACTION_DOWN, so the following move events
                    // still pass through onInterceptTouchEvent here.
                    contentView.setClickable(true);
                    break;
                }
            }
        }
    }

    private static final int MODE_IDLE = 0;
    //垂直滑动
    private static final int MODE_V_SCROLL = 1;
    /**
     * The MODE_ values name what a drag does: V_SCROLL pulls the header down, DOWN_FLINE_FIX
     * pushes a refreshing header back up, and SONAR moves only the content while dragOffset is
     * negative.
     */
    private static final int MODE_UP_FLINE_FIX = 2;
    private static final int MODE_DOWN_FLINE_FIX = 3;
    private static final int MODE_SONAR = 4;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || settling || nestedScrolling) {
            return false;
        }
        boolean intercept;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getY();
                touchMode = MODE_IDLE;
                break;
            case MotionEvent.ACTION_MOVE:
                // lastTouchY is not updated while idle, so this offset is measured from the down
                // point until a mode is chosen.
                float offset = ev.getY() - lastTouchY;
                if (offset == 0) {
                    return false;
                }
                // down
                if (offset > 0) {
                    // A negative offset means only the content has been moved, so a downward move
                    // continues that drag.
                    if (dragOffset < 0) {
                        touchMode = MODE_SONAR;
                    } else if (!canScrollUp()) {
                        touchMode = MODE_V_SCROLL;
                    }
                } else {
                    // Pushing up while a refreshing header is shown takes the gesture, so the
                    // header can be slid away.
                    if (dragOffset > 0 && refreshing) {
                        touchMode = MODE_DOWN_FLINE_FIX;
                    }
                }
                if (touchMode != MODE_IDLE) {
                    // Resets the reference point so onTouchEvent's first delta starts where
                    // interception began.
                    lastTouchY = ev.getY();
                }
                break;
            default:
                break;
        }

        intercept = touchMode != MODE_IDLE;
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || settling || nestedScrolling) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = MODE_IDLE;
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                // Every move adds the scaled delta: a 25px finger move adds 20 to dragOffset.
                dragOffset += (y - lastTouchY) * dragRate;
                lastTouchY = y;
                switch (touchMode) {
                    case MODE_IDLE:
                        return true;
                    case MODE_UP_FLINE_FIX:
                        if (dragOffset > 0) {
                            dragOffset = 0;
                            headerView.setTranslationY(dragOffset);
                            contentView.setTranslationY(dragOffset);
                            return false;
                        }
                        headerView.setTranslationY(dragOffset);
                        contentView.setTranslationY(dragOffset);
                        return true;
                    case MODE_DOWN_FLINE_FIX:
                        // Once the header is pushed past zero the offset is pinned there and the
                        // event is no longer consumed.
                        if (dragOffset < 0) {
                            dragOffset = 0;
                            headerView.setTranslationY(dragOffset);
                            contentView.setTranslationY(dragOffset);
                            return false;
                        }
                        headerView.setTranslationY(dragOffset);
                        contentView.setTranslationY(dragOffset);
                        return true;
                    // Only the content moves in this mode; dragOffset is capped at zero from
                    // above.
                    case MODE_SONAR:
                        if (dragOffset > 0) {
                            dragOffset = 0;
                            contentView.setTranslationY(dragOffset);
                            return false;
                        }
                        contentView.setTranslationY(dragOffset);
                        return true;
                    case MODE_V_SCROLL:
                        // Pushing back past zero ends the pull at rest; pulling further is capped
                        // at maxDrag, which is 360px at density 2.
                        if (dragOffset < 0) {
                            dragOffset = 0;
                            headerView.setTranslationY(dragOffset);
                            contentView.setTranslationY(dragOffset);
                            return false;
                        }
                        if (dragOffset > maxDrag) {
                            dragOffset = maxDrag;
                        }
                        headerView.setTranslationY(dragOffset);
                        contentView.setTranslationY(dragOffset);
                        // While idle the header shows the spinner below the threshold and switches
                        // to its ready state above it; a running refresh keeps its state.
                        if (!refreshing) {
                            if (dragOffset > refreshThreshold) {
                                headerView.onPullReady();
                            } else {
                                headerView.showLoading();
                            }
                        }
                        return true;
                    default:
                        return true;
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release decides between refreshing and resetting before the mode is cleared.
                onTouchRelease();
                touchMode = MODE_IDLE;
                return false;
            default:return true;
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // before Lollipop an AbsListView child never passes the request on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && contentView instanceof AbsListView) {
            return;
        }
        // a child without nested scrolling does not pass the request on
        if (contentView != null && !ViewCompat.isNestedScrollingEnabled(contentView)) {
            return;
        }
        // Otherwise the request goes through ViewGroup, which stops this layout from intercepting
        // while the child asks for it.
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Only vertical nested scrolls are accepted, and none while a refresh is shown.
        boolean b = isEnabled()
                && !refreshing
                && (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        return b;
    }

    /**
     * Unscaled pull distance built up from the child's nested scroll deltas; applyDrag turns it
     * into dragOffset.
     */
    private float nestedOffset;

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        super.onNestedScrollAccepted(child, target, axes);
        // Becomes a nested-scroll child itself so that ancestors also see the scroll.
        startNestedScroll(axes & ViewCompat.SCROLL_AXIS_VERTICAL);
        nestedOffset = 0;
        nestedScrolling = true;
    }

    @Override
    public int getNestedScrollAxes() {
        return super.getNestedScrollAxes();
    }

    @Override
    public void onStopNestedScroll(View child) {
        super.onStopNestedScroll(child);
        nestedScrolling = false;
        // The end of a nested scroll is treated like a finger release: refresh past the threshold,
        // reset otherwise.
        onTouchRelease();
        nestedOffset = 0;
        stopNestedScroll();
    }

    /**
     * Reused for every dispatch, so pre-scroll events create no new arrays.
     */
    private final int[] preScrollOffset = new int[2];

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // while the header is pulled, scrolling back toward zero moves the header first
        if ((nestedOffset > 0 && dy > 0)
                || (nestedOffset < 0 && dy < 0)) {
            nestedOffset -= dy;
            consumed[1] = dy;
            applyDrag(nestedOffset);
        }

        final int[] parentConsumed = preScrollOffset;
        // Whatever this layout did not consume is offered to ancestors, and their share is added
        // to consumed.
        if (dispatchNestedPreScroll(dx - consumed[0], dy - consumed[1], parentConsumed, null)) {
            consumed[0] += parentConsumed[0];
            consumed[1] += parentConsumed[1];
        }
    }

    private final int[] scrollOffset = new int[2];

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Ancestors get the leftover scroll first; scrollOffset then holds how far they moved this
        // view.
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, scrollOffset);

        if (!isEnabled() || settling) {
            return;
        }
        int v = dyUnconsumed + scrollOffset[1];
        // A negative unconsumed delta at the content's top is a downward pull. Each event adds at
        // most 50, so dyUnconsumed -80 adds 50 and dragOffset becomes 40.
        if (v < 0 && !canScrollUp()) {
            v = v < -50 ? -50 : v;
            nestedOffset -= v ;
        }
        // Runs on every nested scroll, so an offset at or below zero keeps the views reset.
        applyDrag(nestedOffset);
    }

    /**
     * Converts nestedOffset into dragOffset and moves the header and content by it. Unlike the
     * touch path, it updates the header state even while refreshing. A value at or below zero
     * zeroes the offset and cancels any running animation through resetPosition.
     */
    private void applyDrag(float offset) {
        dragOffset = offset * dragRate;
        if (dragOffset > 0) {
            if (dragOffset > maxDrag) {
                dragOffset = maxDrag;
            }
            headerView.setTranslationY(dragOffset);
            contentView.setTranslationY(dragOffset);

            if (dragOffset > refreshThreshold) {
                headerView.onPullReady();
            } else {
                headerView.showLoading();
            }
        } else {
            dragOffset = 0;
            resetPosition();
        }
    }

    public void tintHeaderWhite() {
        if (headerView != null) {
            headerView.tintTipWhite();
        }
    }

    public void tintHeaderBlack() {
        if (headerView != null) {
            headerView.tintTipBlack();
        }

    }
    private void onTouchRelease() {
        // Nothing is moved, so there is nothing to settle.
        if (dragOffset == 0) {
            return ;
        }
        if (dragOffset > 0) {
            // Past the threshold, for example 110 > 98 at density 2, the header snaps to
            // headerHeight. A short pull resets unless a refresh is running, in which case the
            // header stays where it was released.
            if (dragOffset > refreshThreshold) {
                animateToRefresh();
            } else if (!refreshing){
                animateReset();
            }
        }
    }

    /**
     * Does nothing until a content view exists, since the animation translates it.
     */
    public void autoRefresh() {
        ensureContentView();
        if (contentView != null) {
            animateToRefresh();
        }
    }

    /**
     * Created on first use and then reused with new start values for each refresh.
     */
    ValueAnimator refreshAnimator;

    private void animateToRefresh() {
        if (settling) {
            return;
        }
        // Stays set until the final frame, so drags and reset animations wait for it.
        settling = true;
        if (refreshAnimator == null) {
            // Animates from the current pull to headerHeight over 150ms, either way: a release at
            // 98 grows to 120 and one at 200 shrinks to 120 at density 2.
            refreshAnimator = ValueAnimator.ofFloat(Math.abs(dragOffset), headerHeight);
            refreshAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    dragOffset = value;
                    headerView.setTranslationY(dragOffset);
                    contentView.setTranslationY(dragOffset);
                    // The final frame lands on the end value; the refresh starts there, and the
                    // listener is called only if no refresh was already running.
                    if (value == headerHeight) {
                        if (!refreshing) {
                            headerView.startLoading();
                            refreshing = true;
                            if (refreshListener != null) {
                                refreshListener.onRefresh();
                            }
                        }
                        settling = false;
                    }
                }
            });
            refreshAnimator.setDuration(defaultDuration);
        } else {
            refreshAnimator.setFloatValues(Math.abs(dragOffset), headerHeight);
        }
        refreshAnimator.start();
    }

    ValueAnimator resetAnimator;

    /**
     * Slides the header and content back to zero and clears refreshing on every frame. settling is
     * cleared only when the last frame reaches zero.
     */
    private void animateReset() {
        // Already at rest, so only the flag needs clearing.
        if (dragOffset == 0) {
            refreshing = false;
            return ;
        }
        if (settling) {
            return;
        }
        settling = true;
        if (resetAnimator == null) {
            resetAnimator = ValueAnimator.ofFloat(Math.abs(dragOffset), 0);
            resetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    dragOffset = value;
                    headerView.setTranslationY(dragOffset);
                    // Reports each frame's offset to the header together with the threshold and
                    // headerHeight.
                    headerView.onPullProgress(dragOffset, refreshThreshold, headerHeight);
                    contentView.setTranslationY(dragOffset);
                    refreshing = false;
                    if (value == 0) {
                        settling = false;
                    }
                }
            });

            resetAnimator.setDuration(defaultDuration);
        } else {
            resetAnimator.setFloatValues(Math.abs(dragOffset), 0);
        }
        resetAnimator.start();
    }

    /**
     * Cancels both animators, clears settling and zeroes the translations at once; dragOffset
     * itself is left to the caller.
     */
    private void resetPosition() {
        if (refreshAnimator != null) {
            refreshAnimator.cancel();
        }
        if (resetAnimator != null) {
            resetAnimator.cancel();
        }
        settling = false;
        if (headerView != null) {
            headerView.setTranslationY(0);
        }
        if (contentView != null) {
            contentView.setTranslationY(0);
        }
    }

    /**
     * A registered callback takes priority over asking the view; -1 means toward the top of the
     * content.
     */
    private boolean canScrollUp() {
        if (childScrollUpCallback != null) {
            return childScrollUpCallback.canChildScrollUp(this, contentView);
        } else if (contentView instanceof ListView) {
            // ListView is checked through ListViewCompat before falling back to
            // canScrollVertically.
            return ListViewCompat.canScrollList((ListView) contentView, -1);
        }
        return contentView.canScrollVertically(-1);
    }

    /**
     * Unlike canScrollUp, no callback is consulted here.
     */
    public boolean canScrollDown() {
        if (contentView instanceof ListView) {
            return ListViewCompat.canScrollList((ListView) contentView, 1);
        }
        return contentView.canScrollVertically(1);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any running animation and puts both views back at rest when the layout leaves the
        // window.
        resetPosition();
    }

    public void setOnChildScrollUpCallback(OnChildScrollUpCallback callback) {
        childScrollUpCallback = callback;
    }

    /**
     * Called once per refresh, on the final frame of animateToRefresh.
     */
    public interface OnRefreshListener {
        /**
         * Called when a refresh starts.
         */
        void onRefresh();
    }

    public interface OnChildScrollUpCallback {
        /**
         * Called by the layout to check whether its child can still scroll up,
         * instead of asking the child view itself.
         *
         * @param parent RefreshLayout that this callback is overriding.
         * @param child The child view of RefreshLayout.
         *
         * @return Whether it is possible for the child view of parent layout to scroll up.
         */
        boolean canChildScrollUp(RefreshLayout parent, View child);
    }
}
