/*
 * Adds pull-to-refresh to the lazy-loading fragment base: once the view is inflated, the swipe
 * container is found and tinted with the theme's primary colour. Each pull calls the same
 * onLazyFetchData hook that the first visibility triggers, and showRefreshing lets subclasses turn
 * the spinner on or off.
 */
package com.alvonix.weather.ui.base;

import android.support.v4.widget.SwipeRefreshLayout;

import com.alvonix.weather.R;
import com.alvonix.weather.utils.ThemeUtil;

public abstract class BaseContentFragment extends BaseFragment {

    protected SwipeRefreshLayout refreshLayout;

    private void initRefreshLayout() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onLazyFetchData();
            }
        });

        refreshLayout.setColorSchemeResources(ThemeUtil.getCurrentColorPrimary(getActivity()));
    }

    @Override
    protected void onViewInit() {
        initRefreshLayout();
    }

    protected void showRefreshing(final boolean refresh) {
        // Posted to the view's message queue, so the change runs on the UI thread; refreshLayout
        // must already be set by onViewInit.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(refresh);
            }
        });
    }
}
