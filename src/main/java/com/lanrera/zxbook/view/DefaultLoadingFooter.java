/*
 * Footer for a list that shows one of four inflated child views (loading, end, fail or empty) and
 * records which one as an int state code for StateView callers. initViews inflates the layout into
 * this FrameLayout and hides all four. Each show method then makes exactly one of them visible and
 * sets the matching code, while the text setters change labels without touching visibility.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.StateView;

/**
 * 加载更多
 */
public class DefaultLoadingFooter extends FrameLayout implements StateView {
    public DefaultLoadingFooter(Context context) {
        super(context);
        initViews();
    }

    public DefaultLoadingFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DefaultLoadingFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private View loadingView;
    private View endView;
    private View failView;
    private View emptyView;

    /**
     * Codes: 1 loading, 2 error, 3 set by showEmpty, 4 set by showContent; the state starts at 1
     * although nothing is visible until a show method runs.
     */
    private int state = 1;

    public void initViews() {
        // Attaches the layout to this view, so the findViewById calls below search the inflated
        // children.
        inflate(getContext(), R.layout.zx_layout_recyclerview_footer, this);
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

    public void setEmptyText(String text) {
        ((TextView) (emptyView.findViewById(R.id.tv_empty))).setText(text);
    }

    public void setEndText(String text) {
        ((TextView) (endView.findViewById(R.id.tv_end))).setText(text);
    }

    @Override
    public View getView() {
        return this;
    }
}
