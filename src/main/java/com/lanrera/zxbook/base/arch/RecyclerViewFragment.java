/*
 * Base fragment that shows BaseItem lists in a RecyclerView through an ArchAdapter, with optional
 * pull-to-refresh. initView wires the layout manager, adapter and click listener, then hooks
 * refresh only if the layout contains a refreshLayout. A pull calls onRefresh, which bumps
 * refreshCount and then calls onRefreshData. Subclasses override onRefreshData to load data and
 * call refreshFinish, which stops the spinner and reapplies refreshable(). setData replaces the
 * adapter contents wholesale.
 */
package com.lanrera.zxbook.base.arch;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.widget.refreshlayout.RefreshLayout;

import java.util.List;

public class RecyclerViewFragment extends ArchFragment implements ArchClickListener, RefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private ArchAdapter adapter;

    protected StateLayout mStateLayout;
    private View bottomView;
    private RefreshLayout refreshLayout;
    /**
     * Counts refresh pulls since the last resetRefreshCount; isRefresh reports whether any pull
     * has happened.
     */
    private int refreshCount;

    @Override
    protected int getLayoutId() {
        return R.layout.zx_fragment_recycler_view;
    }

    @Override
    public void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        mStateLayout = rootView.findViewById(R.id.state_layout);
        bottomView = rootView.findViewById(R.id.ll_bottom);
        LinearLayoutManager layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        adapter = createAdapter();
        adapter.setArchClickListener(this);
        recyclerView.setAdapter(adapter);
        this.refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // Layouts without a refreshLayout skip refresh setup; enableRefresh, setOnRefreshListener
        // and refreshFinish all call refreshLayout, so they need a layout that has one.
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setOnChildScrollUpCallback(new RefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(RefreshLayout parent, View child) {
                // A negative direction asks whether the list can still scroll toward its top;
                // while it can, the pull goes to the list instead of starting a refresh.
                return recyclerView.canScrollVertically(-1);
            }
        });
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setNestedScrollingEnabled(false);
        // Refresh starts disabled because refreshable() returns false by default; subclasses
        // override it to allow pulling.
        enableRefresh(refreshable());
    }

    protected View getBottomView() {
        return bottomView;
    }

    public RefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public void enableRefresh(boolean isEnable) {
        refreshLayout.setEnabled(isEnable);
    }

    public void setOnRefreshListener(RefreshLayout.OnRefreshListener listener) {
        // Replacing the listener takes this fragment out of the path, so onRefresh and the refresh
        // counter are bypassed.
        refreshLayout.setOnRefreshListener(listener);
    }

    @Override
    public void onRefresh() {
        incrementRefresh();
        onRefreshData();
    }

    public void onRefreshData() {
        // The default finishes at once; an override that loads asynchronously should call
        // refreshFinish when loading ends.
        refreshFinish();
    }

    public void incrementRefresh() {
        refreshCount++;
    }

    public void refreshFinish( ) {
        // Re-evaluates refreshable(), so a condition that changed during loading sets the new
        // enabled state.
        enableRefresh(refreshable());
        refreshLayout.setRefreshing(false);
    }

    public void resetRefreshCount() {
        refreshCount = 0;
    }

    /**
     * 使用时根据条件复写 返回true时只有下拉刷新的View在最顶部时才能进行下拉刷新
     */
    public boolean refreshable() {
        return false;
    }

    public int getRefreshCount() {
        return refreshCount;
    }

    public boolean isRefresh() {
        return getRefreshCount() != 0;
    }

    protected ArchAdapter createAdapter() {
        return new ArchAdapter();
    }

    protected LinearLayoutManager createLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setItemPrefetchEnabled(false);
        return layoutManager;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public ArchAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(Action action, Object viewHolder, int position) {

    }

    public void setData(List<? extends BaseItem> data) {
        // Clears, adds and then notifies one full change, so no per-item diff or item animation
        // takes place.
        adapter.clearItems();
        adapter.addItems(data);
        adapter.notifyDataSetChanged();
    }

    public StateLayout getStateLayout() {
        return mStateLayout;
    }
}
