/*
 * Wraps an ArchAdapter and adds an optional header row at position 0 and a footer row at the end,
 * built from a StateView, for load-more paging. Positions between them are shifted by the header
 * count and handed to the inner adapter for type, creation and binding. When the footer is bound
 * in state 1 with a listener set, it shows loading and asks the listener for the next page; clicks
 * on the footer report its current state. The show* and hide* methods switch the footer's
 * visibility and StateView state and require setLoadMoreView first.
 */
package com.lanrera.zxbook.base.arch;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class ArchLoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private View headerView;
    private View footerView;
    private StateView loadMoreView;
    private ArchAdapter adapter;
    private ItemEventListener loadMoreListener;
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;
    /**
     * When false, the footer row disappears while the inner adapter is empty.
     */
    private boolean showFooterWhenEmpty = true;

    public ArchLoadMoreAdapter(ArchAdapter adapter) {
        this.adapter = adapter;
    }

    public ArchAdapter getAdapter() {
        return adapter;
    }

    public void setLoadMoreListener(ItemEventListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setLoadMoreView(StateView stateView) {
        this.loadMoreView = stateView;
        // The footer row reuses the StateView's own view, so one footer view is shared by every
        // footer holder.
        footerView = this.loadMoreView.getView();
    }

    private class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        ViewGroup parent;

        public LoadMoreViewHolder(View itemView, ViewGroup parent) {
            super(itemView);
            this.parent = parent;
        }

        /**
         * Also called for the header; with type 10001 only the layout params are set.
         */
        public void bindFooter(int type) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(layoutParams);
            // Automatic loading only starts when the footer is bound in state 1 and both listener
            // and state view exist.
            if (type == 10002 && loadMoreListener != null && loadMoreView != null &&
                    loadMoreView.getState() == 1) {
                // 底部视图绑定时自动触发加载
                footerView.setVisibility(View.VISIBLE);
                loadMoreView.showLoading();
                // Posted so the listener runs after the current bind pass instead of inside it.
                itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreListener.onItemRefresh();
                    }
                });
            }
            if (type == 10002 && loadMoreListener != null && loadMoreView != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the state at click time, not at bind time.
                        loadMoreListener.onItemAction(loadMoreView.getState());
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 10001 and 10002 are reserved for header and footer, so ItemRegistry types must not use
        // them.
        if (viewType == 10001) {
            return new LoadMoreViewHolder(headerView, parent);
        } else if (viewType == 10002) {
            return new LoadMoreViewHolder(footerView, parent);
        } else {
            return adapter.createArchViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            ((LoadMoreViewHolder) holder).bindFooter(getItemViewType(position));
        } else if (isFooterPosition(position)) {
            ((LoadMoreViewHolder) holder).bindFooter(getItemViewType(position));
        } else {
            // Example: with a header and 5 items, positions 1 to 5 map to inner positions 0 to 4.
            int pos = position - getHeaderCount();
            adapter.bindArchViewHolder((ArchViewHolder) holder, pos);
        }
    }

    @Override
    public int getItemCount() {
        // Example: header, 5 items and a visible footer give 7 rows; with an empty list and
        // showFooterWhenEmpty false, only the header row is counted.
        return adapter.getItemCount() + getHeaderCount() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return 10001;
        }
        if (isFooterPosition(position)) {
            return 10002;
        }
        int pos = position - getHeaderCount();
        return adapter.getItemViewType(pos);
    }

    private int getHeaderCount() {
        return headerView != null ? 1 : 0;
    }

    private int getFooterCount() {
        return (footerView != null && (adapter.getItemCount() > 0 || showFooterWhenEmpty)) ? 1 : 0;
    }

    private boolean isHeaderPosition(int position) {
        return headerView != null && position == 0;
    }

    private boolean isFooterPosition(int position) {
        // Matches the last row, which is the footer whenever getFooterCount would count it.
        return footerView != null && position >= getItemCount() - 1 && (adapter.getItemCount() > 0 || showFooterWhenEmpty);
    }

    @Override
    public long getItemId(int position) {
        // 头部和底部没有ID
        if (position < getHeaderCount() || position >= getItemCount() - getFooterCount())
            return RecyclerView.NO_ID;

        return adapter.getItemId(position);
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The lookup is only installed if the layout manager is already set on the RecyclerView
        // when this adapter is attached.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (spanSizeLookup == null) {
                        // Example: with span count 3, the header and footer take 3 spans and each
                        // other row takes 1.
                        return isHeaderPosition(position) || isFooterPosition(position) ? gridLayoutManager.getSpanCount() : 1;
                    } else {
                        return (isHeaderPosition(position) || isFooterPosition(position)) ?
                                gridLayoutManager.getSpanCount() : spanSizeLookup.getSpanSize(position - getHeaderCount());
                    }
                }
            });
        }
        // Forwarded so the inner adapter also gets its attach callback.
        adapter.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Shows the footer with the StateView's empty state.
     */
    public void showLoading() {
        footerView.setVisibility(View.VISIBLE);
        loadMoreView.showEmpty();
    }

    public void showError() {
        footerView.setVisibility(View.VISIBLE);
        loadMoreView.showError();
    }

    /**
     * Shows the footer with the StateView's content state.
     */
    public void showNoMore() {
        footerView.setVisibility(View.VISIBLE);
        loadMoreView.showContent();
    }

    public void hideFooter() {
        // Only hides the view; the footer row is still counted in getItemCount.
        footerView.setVisibility(View.GONE);
    }

    /**
     * Shows the footer with the StateView's loading state, as bindFooter does before an automatic
     * load.
     */
    public void showLoadMore() {
        footerView.setVisibility(View.VISIBLE);
        loadMoreView.showLoading();
    }

    /**
     * Takes the footer out of its loading state (back to the idle view that showLoading shows).
     */
    public void hideLoadMore() {
        loadMoreView.showEmpty();
    }
}
