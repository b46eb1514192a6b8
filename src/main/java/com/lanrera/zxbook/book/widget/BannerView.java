/*
 * A ViewPager whose adapter serves a list of ready-made page views. A self-reposting runnable
 * turns to the next page every INTERVAL ms while resumed. After the last page it wraps to the
 * first. Only resume() and pause() change resumed, and detaching from the window cancels the timer
 * without clearing the flag. Reattaching restarts the timer when the pager was still resumed.
 */
package com.lanrera.zxbook.book.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lanrera.zxbook.book.list.banner.IBannerScroll;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of banner pages that turns to the next page every few seconds while resumed, wrapping from
 * the last page to the first. An IBannerScroll may hold the turning (e.g. while the list is off
 * screen).
 */
public class BannerView extends ViewPager {

    /**
     * Milliseconds between page turns.
     */
    static final long INTERVAL = 4000;

    private final List<View> views = new ArrayList<>();
    private int realSize;
    private boolean resumed;
    private IBannerScroll bannerScroll;

    /**
     * Only a pause ends the loop. With under two pages, or when bannerScroll refuses, it skips the
     * turn but keeps checking every interval. For example, with 3 pages, page 2 turns to 0.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (!resumed) {
                return;
            }
            if (views.size() > 1 && (bannerScroll == null || bannerScroll.canScroll())) {
                setCurrentItem((getCurrentItem() + 1) % views.size(), true);
            }
            postDelayed(this, INTERVAL);
        }
    };

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            // A view that still has a parent is not added again.
            if (view.getParent() == null) {
                container.addView(view);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE has the pager rebuild every page on notifyDataSetChanged, so the new
            // views from setData replace the old ones.
            return POSITION_NONE;
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
    }

    /**
     * @param views    one view per page (a short list may hold its pages twice)
     * @param realSize how many distinct banners the pages show
     */
    public void setData(List<View> views, int realSize) {
        this.views.clear();
        this.views.addAll(views);
        this.realSize = realSize;
        adapter.notifyDataSetChanged();
        // Goes back to the first page without animation.
        setCurrentItem(0, false);
    }

    public void setIBannerScroll(IBannerScroll bannerScroll) {
        this.bannerScroll = bannerScroll;
    }

    /**
     * Starts (or restarts) turning the pages.
     */
    public void resume() {
        // The old callback is removed first, so repeated resumes keep a single timer.
        removeCallbacks(turn);
        resumed = true;
        postDelayed(turn, INTERVAL);
    }

    /**
     * Stops turning the pages.
     */
    public void pause() {
        resumed = false;
        removeCallbacks(turn);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears only the callback; resumed stays set for the reattach.
        removeCallbacks(turn);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumed) {
            resume();
        }
    }
}
