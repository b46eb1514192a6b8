package com.lanrera.zxbook.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pages vertically by letting ViewPager handle touches with X and Y swapped and moving pages along
 * Y instead of X.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    // This swaps the X and Y coordinates of your touch event.
    private MotionEvent swapTouchAxes(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();

        // Scales each axis to the other dimension so the position in proportion is kept on a
        // non-square view.
        float swappedX = (event.getY() / height) * width;
        float swappedY = (event.getX() / width) * height;

        event.setLocation(swappedX, swappedY);

        return event;
    }

    private void configure() {
        setPageTransformer(true, new SlidePageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * 判断水平方向是否可以滚动
     * @param direction 负数表示手指从右侧滑动到左侧
     * @return 是否可以横向滚动
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }

    /**
     * 判断垂直方向是否可以滚动
     * @param direction 负数表示手指从上侧滑动到底侧
     * @return 是否可以纵向滚动
     */
    @Override
    public boolean canScrollVertically(int direction) {
        // Vertical scrollability is what the base pager reports for the horizontal direction,
        // since its horizontal paging is now vertical movement.
        return super.canScrollHorizontally(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(swapTouchAxes(event));
        // Swapping twice restores the original coordinates, because the event object is changed in
        // place.
        swapTouchAxes(event); // return touch coordinates to original reference frame for any child views
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(swapTouchAxes(event));
        swapTouchAxes(event); // return touch coordinates to original reference frame
        return handled;
    }

    private static final class SlidePageTransformer implements PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                view.setAlpha(1);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                //set Y position to swipe in from top
                float yPosition = position * pageHeight;
                // Moves the page by whole page heights: position 1 places it one full height
                // below.
                view.setTranslationY(yPosition);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }
}
