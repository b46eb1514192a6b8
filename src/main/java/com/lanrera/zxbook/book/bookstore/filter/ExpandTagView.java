/*
 * Lays out a list of text tags left to right, wrapping onto new rows, and can shrink to two rows
 * with an arrow that animates between collapsed and full height. setTags builds one TextView per
 * tag and, when expandable, an arrow as the last child; onMeasure and onLayout treat that last
 * child as the arrow and wrap only the tags before it. The arrow animates animatedHeight, and each
 * step requests a layout so onMeasure clamps the view to it. Tag taps and expand changes go to the
 * registered OnTagActionListener set.
 */
package com.lanrera.zxbook.book.bookstore.filter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 带有展开的标签显示
 */
public class ExpandTagView extends FrameLayout {
    /**
     * Duration in milliseconds for arrow-triggered expand and collapse; collapseImmediately passes
     * 0 instead.
     */
    private final int animationDuration = 400;
    private List<String> tags = new ArrayList<>();
    private List<TextView> tagViews = new ArrayList<>();
    private ImageView arrowView;

    private int textColor;
    private int textSize;
    private int selectedTextColor;
    private int arrowDrawableRes;

    private boolean expandable;
    /**
     * Upper bound on the measured height; Integer.MAX_VALUE means no clamp, so the full wrapped
     * height shows until an animation writes a real value.
     */
    private int animatedHeight;
    private int fullHeight;
    private int collapsedHeight;
    private int viewWidth;
    private int selectedPosition;
    /**
     * Starts true even though the first measure shows the full height, so the first arrow tap runs
     * an expand animation.
     */
    private boolean collapsed;
    private ValueAnimator heightAnimator;
    private int paddingH;
    private int paddingV;
    private boolean showTextDrawable;

    public ExpandTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        // Unclamped until an animation runs.
        animatedHeight = Integer.MAX_VALUE;
        collapsed = true;
        expandable = false;//默认不可折叠
        // -1 means no tag is selected; setSelectedPosition(-1) restores every tag to the normal
        // colour.
        selectedPosition = -1;
        showTextDrawable = false;
    }

    /**
     * A HashSet, so adding the same listener twice keeps one copy, and callback order is
     * unspecified.
     */
    private Set<OnTagActionListener> listeners = new HashSet<>();

    public void addListener(OnTagActionListener listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    private void notifyExpandChanged(boolean expand) {
        for (OnTagActionListener listener : listeners) {
            listener.onExpandChanged(expand);
        }
    }

    /**
     * Listeners are notified on every tap, even when the position was already selected and
     * setSelectedPosition changed nothing.
     */
    private void selectPosition(int position) {
        setSelectedPosition(position);
        for (OnTagActionListener listener : listeners) {
            listener.onPositionSelected(position);
        }
    }

    public int getCollapseHeight() {
        return collapsedHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // All visible children, the arrow included, are measured first so the arrow's width is
        // known before rows are wrapped.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE)
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }

        int w = arrowView == null ? 0 : arrowView.getMeasuredWidth();
        int sizeW = MeasureSpec.getSize(widthMeasureSpec);
        // Tags wrap within the width left after reserving space for the arrow on every row.
        int lineW = sizeW - w;
        int h = 0;
        int paddingTop = getPaddingTop();
        int childL = getPaddingLeft();
        // The arrow is assumed to be the last child, as setTags adds it last; it takes no part in
        // row wrapping.
        count = arrowView == null ? count : count - 1;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            h = child.getMeasuredHeight();
            w = child.getMeasuredWidth();

            if (i == 0)
                paddingTop += h;//默认第一个有高度

            childL += w;
            // When a tag would pass the line width it starts a new row; the row height added is
            // that tag's height. Example: width 300, arrow 40, five tags of 100x30 and no padding
            // give rows of 2, 2 and 1 tags, so fullHeight is 90.
            if (childL > lineW) {
                childL = getPaddingLeft() + w;
                paddingTop += h;
            }

        }
        viewWidth = sizeW;
        fullHeight = paddingTop;
        // Two rows of the last tag's height, but never more than the full height; in the example
        // min(90, 60) gives 60.
        collapsedHeight = h * 2 > fullHeight ? fullHeight : h * 2;
        //如果没有扩展，展示全部试图
        int height = Math.min(fullHeight, animatedHeight);
        setMeasuredDimension(sizeW, height);
    }

    private void animateCollapse(int duration) {
        if (heightAnimator != null && heightAnimator.isStarted())
            heightAnimator.cancel();
        // The animation always starts from fullHeight, not from the current animatedHeight, so
        // reversing an expand that is still running jumps to full height first.
        heightAnimator = ValueAnimator.ofInt(fullHeight, collapsedHeight);
        heightAnimator.setDuration(duration);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedHeight = (int) animation.getAnimatedValue();
                // Each animated value triggers a new measure, where onMeasure clamps the height to
                // it.
                requestLayout();
            }
        });
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (arrowView != null) {
                    arrowView.setImageResource(arrowDrawableRes);
                }
                // Cancelling a running animator also fires onAnimationEnd, so cancelling one
                // direction notifies listeners of that direction before the new animation starts.
                notifyExpandChanged(false);
            }
        });
        heightAnimator.start();
        // The flag flips as the animation starts, so a second arrow tap mid-animation reverses
        // direction.
        collapsed = true;
    }

    private void animateExpand(int duration) {
        if (heightAnimator != null && heightAnimator.isStarted())
            heightAnimator.cancel();
        heightAnimator = ValueAnimator.ofInt(collapsedHeight, fullHeight);
        heightAnimator.setDuration(duration);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedHeight = (int) animation.getAnimatedValue();
                requestLayout();
            }
        });
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (arrowView != null) {
                    // Expanded state shows the up arrow; animateCollapse restores
                    // arrowDrawableRes, the down arrow.
                    arrowView.setImageResource(R.drawable.zx_icon_expand_tag_up_red);
                }
                notifyExpandChanged(true);
            }
        });
        heightAnimator.start();
        collapsed = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator so its update listener no longer calls requestLayout after the view
        // has left the window.
        if (heightAnimator != null && heightAnimator.isStarted()) {
            heightAnimator.cancel();
            heightAnimator = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childT = getPaddingTop();
        int count = getChildCount();
        int childL = getPaddingLeft();
        count = arrowView == null ? count : count - 1;
        int h = 0, w;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            h = child.getMeasuredHeight();
            w = child.getMeasuredWidth();
            childL += w;

            // Wrapping repeats onMeasure's rule against the viewWidth saved there, so both passes
            // put each tag on the same row.
            if (childL > viewWidth - (arrowView == null ? 0 : arrowView.getMeasuredWidth())) {
                childL = getPaddingLeft() + w;
                childT += h;
            }

            // childL is the tag's right edge after advancing, so the tag spans from childL - w to
            // childL.
            child.layout(childL - w, childT, childL, childT + h);
        }

        if (arrowView != null && showTextDrawable) {
            // The arrow is placed only when the last row starts at least two tag heights below the
            // top, that is, on a third or later row with no top padding. Otherwise it is not laid
            // out in this pass.
            if (childT >= h * 2) {
                w = arrowView.getMeasuredWidth();
                h = arrowView.getMeasuredHeight();
                // Sits at the right edge, with its bottom inset by zx_distance_8 from the
                // currently visible height, so it follows the animation.
                childT = Math.min(fullHeight, animatedHeight);
                childT -= ResourceUtil.getDimension2(R.dimen.zx_distance_8);
                arrowView.layout(viewWidth - getPaddingRight() - w, childT - h, viewWidth - getPaddingRight(), childT);
            }
        }
    }

    /**
     * Reads colours, text size and tag padding from the Zx_ExpandTagView styleable, falling back
     * to theme colours, 10sp text and zero padding. The TypedArray is recycled once the values are
     * copied.
     */
    public void readAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.Zx_ExpandTagView);
        textColor = ta.getColor(R.styleable.Zx_ExpandTagView_expandTagTextColor, ResourceUtil.getColor2(R.color.zx_color_black_60));
        selectedTextColor = ta.getColor(R.styleable.Zx_ExpandTagView_expandTagTextSelectedColor, ResourceUtil.getColor2(R.color.zx_main_theme_color));
        float defaultTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getContext().getResources().getDisplayMetrics());
        textSize = ta.getDimensionPixelSize(R.styleable.Zx_ExpandTagView_expandTagTextSize, (int) defaultTextSize);
        arrowDrawableRes = R.drawable.zx_icon_expand_tag_down_red;
        paddingV = ta.getDimensionPixelSize(R.styleable.Zx_ExpandTagView_expandTagPaddingV, 0);
        paddingH = ta.getDimensionPixelSize(R.styleable.Zx_ExpandTagView_expandTagPaddingH, 0);
        ta.recycle();
    }

    /**
     * Read in setTags, so it must be set before setTags for the arrow and initial collapse to
     * happen.
     */
    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public void setShowTextDrawable(boolean showTextDrawable) {
        this.showTextDrawable = showTextDrawable;
    }

    public void setSelectedPosition(int position) {
        // Setting the current position again does nothing, so drawables are not re-applied.
        if (selectedPosition != position) {
            selectedPosition = position;
            for (int i = 0; i < tagViews.size(); i++) {
                TextView tv = tagViews.get(i);
                if (i == position) {
                    tv.setTextColor(selectedTextColor);
                    // With showTextDrawable on, the selected tag also gets a bottom drawable as an
                    // underline, spaced by zx_distance_1.
                    if (showTextDrawable) {
                        tv.setCompoundDrawablePadding((int) ResourceUtil.getDimension2(R.dimen.zx_distance_1));
                        tv.setCompoundDrawablesWithIntrinsicBounds(null,
                                null,
                                null,
                                ResourceUtil.getDrawable(R.drawable.zx_bg_filter_tv_selected));
                    }
                } else {
                    tv.setTextColor(textColor);
                    tv.setCompoundDrawablePadding(0);
                    // Non-selected tags always lose any compound drawable, whether or not
                    // showTextDrawable is on.
                    tv.setCompoundDrawables(null, null, null, null);
                }
            }
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setTags(List<String> tags) {
        // Keeps the caller's list rather than a copy.
        this.tags = tags;
        tagViews.clear();
        for (int i = 0; i < this.tags.size(); i++) {
            TextView tv = new TextView(getContext());
            tv.setPadding(paddingH, paddingV, paddingH, paddingV);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setMaxLines(1);
            tv.setTextColor(textColor);
            tv.setText(this.tags.get(i));

            tagViews.add(tv);
            addView(tv);

            final int index = i;
            // Each tag's listener captures its own index, so a tap reports that tag's position.
            tv.setOnClickListener(v -> onTagClicked(index, v));
        }
        //展示箭头，点击展开
        if (!tags.isEmpty() && expandable) {
            arrowView = new ImageView(getContext());
            arrowView.setImageResource(arrowDrawableRes);
            addView(arrowView);
            arrowView.setOnClickListener(v -> onArrowClick(v));
        }
        if (expandable)
            post(() -> collapseImmediately());
    }

    private void onTagClicked(int position, View view) {
        selectPosition(position);
    }

    private void onArrowClick(View clickView) {
        if (collapsed) {
            animateExpand(animationDuration);
        } else {
            animateCollapse(animationDuration);
        }
    }

    //无动画立即折叠
    private void collapseImmediately() {
        // A zero-length animation jumps to collapsedHeight and still notifies listeners with
        // false.
        animateCollapse(0);
    }

    public interface OnTagActionListener {
        void onPositionSelected(int position);

        void onExpandChanged(boolean expand);
    }
}
