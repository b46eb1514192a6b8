/*
 * Shows the consume-bill history one page at a time inside a load-more adapter. initView wraps the
 * base adapter, registers the bill row type and routes the footer and the retry button to
 * loadBills. loadBills fetches a page on an IO thread and hands the reply to handleBills or
 * handleLoadError on the main thread. The offset field ties these together: it moves forward
 * before each request and moves back one page when a request fails.
 */
package com.lanrera.zxbook.user.recharge;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchLoadMoreAdapter;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemEventListener;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.arch.RecyclerViewFragment;
import com.lanrera.zxbook.user.account.UserService;
import com.lanrera.zxbook.view.DefaultLoadingFooter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ConsumeBillFragment extends RecyclerViewFragment {
    private int offset = 0;
    /**
     * Both the size of each request and the step by which offset moves.
     */
    private int pageSize = 25;
    private ArchLoadMoreAdapter loadMoreAdapter;

    @Override
    public void initView(View view) {
        super.initView(view);
        RecyclerView recyclerView = getRecyclerView();
        // Rows are added through loadMoreAdapter.getAdapter(), while the wrapper adds the footer
        // around them.
        loadMoreAdapter = new ArchLoadMoreAdapter(getAdapter());
        recyclerView.setAdapter(loadMoreAdapter);
        ItemRegistry.getInstance().register(ConsumeBillItem.class, R.layout.zx_item_coins_bill, ConsumeBillViewHolder.class);

        DefaultLoadingFooter defaultLoadingFooter = new DefaultLoadingFooter(mActivity);
        defaultLoadingFooter.setEndText("以上为最近三个月以内的消费记录");
        loadMoreAdapter.setLoadMoreView(defaultLoadingFooter);

        loadMoreAdapter.setLoadMoreListener(new ItemEventListener() {
            @Override
            public void onItemRefresh() {
                loadBills(offset, pageSize);
            }

            @Override
            public void onItemAction(int action) {
                if (action == 2) {
                    loadMoreAdapter.showLoadMore();
                    loadBills(offset, pageSize);
                }
            }
        });
        mStateLayout.setOnRetryClickListener(()-> reloadBills());
    }

    private void reloadBills() {
        loadMoreAdapter.showLoadMore();
        loadBills(offset, pageSize);
    }

    @Override
    protected boolean isLjzLoad() {
        return true;
    }

    void loadBills(int start, int size) {
        // Example: the first call at offset 0 asks for rows from 0 with size 25 and sets offset to
        // 25 before the reply arrives, so the next call asks from 25.
        offset += pageSize;
        mStateLayout.showContent();
        addDisposable(ApiServiceFactory.getInstance().create(UserService.class).getConsumeBill(start, size)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((bean) -> {
                    handleBills(start, bean);
                }, (tx) -> {
                    handleLoadError(tx);
                }));
    }

    /**
     * A failure result is thrown here. RxJava passes an exception from the success consumer on to
     * the error consumer, so it ends up in handleLoadError.
     */
    private void handleBills(int start, HttpResultBean<List<BillBean>> bean) throws Exception {
        if (!bean.isSuccess()) {
            throw new Exception(bean.getMessage());
        }
        List<BillBean> value = bean.getValue();
        List<BaseItem> items = new ArrayList<>();
        for (BillBean b : bean.getValue()) {
            items.add(new ConsumeBillItem(b.title, b.amount, b.time));
        }
        loadMoreAdapter.getAdapter().addItems(items);
        loadMoreAdapter.notifyDataSetChanged();

        if (value.size() < pageSize) {
            loadMoreAdapter.showLoading();
        }
        // Only an empty first page shows the empty message. An empty later page leaves the rows
        // already shown.
        if (value.isEmpty() && start == 0) {
            loadMoreAdapter.showNoMore();
            loadMoreAdapter.hideFooter();
            mStateLayout.showEmptyMessage("没有找到消费记录");
        }
    }

    private void handleLoadError(Throwable tx) throws Exception {
        Logger.e(TAG, "loadPage exception : " + tx);
        // Undoes the step loadBills took, so a retry asks for the same page. Example: a failing
        // first page takes offset from 25 back to 0 and shows the full-screen error; a failing
        // second page takes 50 back to 25 and only the footer shows an error.
        if (offset >= pageSize) {
            offset -= pageSize;
        }
        if (offset == 0) {
            loadMoreAdapter.showNoMore();
            loadMoreAdapter.hideFooter();

            mStateLayout.showError();
        } else {
            loadMoreAdapter.showError();
        }
    }
}
