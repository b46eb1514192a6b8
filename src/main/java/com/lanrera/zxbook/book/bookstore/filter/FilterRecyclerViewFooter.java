/*
 * Footer for the filter list that shows one of four inflated child views: loading, fail, end or
 * empty. Each show method makes one of them visible, hides the other three, and records a numeric
 * state that getState reports through the StateView interface. All three constructors inflate the
 * same layout, so every entry point starts with all four views hidden.
 */
package com.lanrera.zxbook.book.bookstore.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.StateView;

public class FilterRecyclerViewFooter extends FrameLayout implements StateView {
    private View loadingView;
    private View endView;
    private View failView;
    private View emptyView;
    // 1 loading, 2 fail, 3 end, 4 empty
    private int state = 1;

    public FilterRecyclerViewFooter(Context context) {
        super(context);
        initViews();
    }

    public FilterRecyclerViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FilterRecyclerViewFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Must run before any show method, since those use the four views found here; each view is
     * hidden after lookup.
     */
    public void initViews() {
        inflate(getContext(), R.layout.zx_layout_filter_recyclerview_footer, this);
        loadingView = findViewById(R.id.loading_view);
        endView = findViewById(R.id.end_view);
        failView = findViewById(R.id.fail_view);
        emptyView = findViewById(R.id.empty_view);
        loadingView.setVisibility(GONE);
        endView.setVisibility(GONE);
        failView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(VISIBLE);
        endView.setVisibility(GONE);
        failView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        // getState returns this code after each show call, so callers can tell the footer's mode
        // without checking view visibility.
        state = 1;
    }

    @Override
    public void showError() {
        loadingView.setVisibility(GONE);
        endView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        failView.setVisibility(VISIBLE);
        state = 2;
    }

    @Override
    public void showContent() {
        loadingView.setVisibility(GONE);
        failView.setVisibility(GONE);
        endView.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);
        state = 4;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void showEmpty() {
        loadingView.setVisibility(GONE);
        failView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        endView.setVisibility(VISIBLE);
        state = 3;
    }

    /**
     * Changes only the tv_msg text inside the empty view; it does not change which view is
     * visible.
     */
    public void setEmptyText(String text) {
        TextView tvMsg = emptyView.findViewById(R.id.tv_msg);
        tvMsg.setText(text);
    }

    @Override
    public View getView() {
        return this;
    }
}
