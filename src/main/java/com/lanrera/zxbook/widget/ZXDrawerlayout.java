/*
 * Slides a first-child panel in from the left and lets the user drag it back out, dimming this
 * layout's own background to match. On first layout the child is shifted left by its full width.
 * When the window first gains focus, the child animates back to rest. A leftward, mostly
 * horizontal drag is taken from the children and moves the panel with the finger. On release the
 * panel either animates off-screen and notifies the finish listener, or snaps back. The shared
 * animating flag blocks interception and new animations while one runs.
 */
package com.lanrera.zxbook.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

/**
 * 抽屉效果 当作drawerLayout的替代品使用
 */
public class ZXDrawerlayout extends LinearLayout {
    /**
     * Animation length in milliseconds, used by both the hide and show animators.
     */
    private long duration = 300;
    //拖动偏移量
    private float offset = 0;
    //down事件坐标
    private float downX, downY;
    private View contentView;
    /**
     * Lets the hidden starting position be applied on the first layout pass only, so later layouts
     * don't reset a shown panel.
     */
    private boolean firstLayout = true;
    //抽屉内容的宽度
    private int contentWidth;
    private AccelerateInterpolator interpolator;
    private FinishListener finishListener;
    /**
     * Set once the first window focus has started the opening animation.
     */
    private boolean focusHandled;
    public ZXDrawerlayout(Context context) {
        super(context);
        init(context);
    }

    public ZXDrawerlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZXDrawerlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        interpolator = new AccelerateInterpolator();
        // Runs in the constructor, so contentView stays null here until a child exists; onMeasure
        // and onLayout call this again.
        updateContentView();
    }

    private void updateContentView() {
        // The first child is cached once; its width is re-read on every call so it follows the
        // latest layout.
        if (contentView == null){
            contentView = getChildAt(0);
        }
        if (contentView != null){
            contentWidth = contentView.getWidth();
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = super.onInterceptTouchEvent(ev);
        // Skipped while an animation runs, so a new drag cannot interrupt a slide.
        if (isEnabled() && !animating) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    // Only moves that are more horizontal than vertical and go left are taken
                    // over, so taps and vertical scrolling still reach children. Returning true
                    // sends the rest of the gesture to onTouchEvent, which measures from the downX
                    // recorded here.
                    if (Math.abs(dx) > Math.abs(dy) && dx < 0) {
                        return true;
                    }
                    break;
            }
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled =  super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offset = event.getX() - downX;
                // Clamped to at most 0, so dragging right past the start leaves the panel at rest.
                if (offset > 0) offset = 0;
                contentView.setTranslationX(offset);
                updateBackground();
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
                onTouchRelease();
                break;
        }
        return handled;
    }

    private void onTouchRelease() {
        // Integer division: for width 300 the threshold is 100, so releasing at offset -120 hides
        // the panel and releasing at -80 snaps it back.
        if (Math.abs(offset) > contentWidth / 3) {
            slideOut();
        } else {
            if (offset != 0) {
                slideBack();
            }
        }
    }

    //更新背景
    public void updateBackground() {
        // Alpha falls linearly from 154 at offset 0 to 0 at offset -contentWidth. For width 300
        // and offset -150 it is 154 * 150 / 300 = 77. The clamp keeps it within 0 to 255.
        int alpha = (int) (154 * ((contentWidth + offset) / contentWidth));
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 255) {
            alpha = 255;
        }
        setBackgroundColor(ColorUtils.setAlphaComponent(ResourceUtil.getColor2(R.color.zx_color_black_100), alpha));
    }

    private boolean animating = false;

    ValueAnimator hideAnimator;
    ValueAnimator showAnimator;

    //关闭抽屉
    private void slideOut() {
        if (animating) return;
        animating = true;
        if (hideAnimator == null) {
            // Built once and reused, and each run starts from the current offset, so a partly
            // dragged panel continues from where the finger left it.
            hideAnimator = ValueAnimator.ofFloat(offset, -contentWidth);
            hideAnimator.setInterpolator(interpolator);
            hideAnimator.addUpdateListener(this::onSlideOutUpdate);
            hideAnimator.setDuration(duration);
        } else {
            hideAnimator.setFloatValues(offset, -contentWidth);
        }
        hideAnimator.start();
    }

    private void onSlideOutUpdate(ValueAnimator valueAnimator) {
        float v = (float) valueAnimator.getAnimatedValue();
        contentView.setTranslationX(v);
        offset = v;
        updateBackground();
        // On the final frame only, the listener is called before animating is cleared.
        if (valueAnimator.getAnimatedFraction() == 1f) {
            if (finishListener != null) {
                finishListener.onFinish();
            }
            animating = false;
        }
    }

    private void slideBack() {
        if (animating) return;
        animating = true;
        if (showAnimator == null) {
            showAnimator = ValueAnimator.ofFloat(offset, 0);
            showAnimator.setInterpolator(interpolator);
            showAnimator.addUpdateListener(this::onSlideBackUpdate);
            showAnimator.setDuration(duration);
        } else {
            showAnimator.setFloatValues(offset, 0);
        }
        showAnimator.start();
    }

    private void onSlideBackUpdate(ValueAnimator valueAnimator) {
        offset = (float) valueAnimator.getAnimatedValue();
        contentView.setTranslationX(offset);
        updateBackground();
        // The final frame's value equals the end value 0, which releases the animating lock.
        if (offset == 0) animating = false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateContentView();
        // The width comes from the child's just-finished layout, so the panel starts fully hidden
        // to the left.
        if (firstLayout && contentView != null) {
            firstLayout = false;
            offset = -contentWidth;
            contentView.setTranslationX(offset);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateContentView();
    }

    public void setOnFinishListener(FinishListener listener) {
        this.finishListener = listener;
    }

    public interface FinishListener {
        void onFinish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Opens the drawer only the first time the window gains focus.
        if (hasWindowFocus && !focusHandled) {
            focusHandled = true;
            slideBack();
        }
    }

    /**
     * Slides the panel out and calls the finish listener when done; does nothing if an animation
     * is already running.
     */
    public void closeDrawer(){
        slideOut();
    }
}
