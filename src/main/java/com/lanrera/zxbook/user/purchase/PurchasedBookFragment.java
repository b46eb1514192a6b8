/*
 * Shows the user's purchased books as a paged list. initView registers the row type, wraps the
 * base adapter in a load-more adapter, and points the footer listener and the retry button at
 * loadPage. loadPage requests one page on an IO thread, turns each result into a row item and
 * appends the rows on the main thread. pageOffset is shared by the request, success and error
 * paths: it moves forward before each request and steps back when a request fails.
 */
package com.lanrera.zxbook.user.purchase;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchLoadMoreAdapter;
import com.lanrera.zxbook.base.arch.BaseEmptyItem;
import com.lanrera.zxbook.base.arch.ItemEventListener;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.arch.RecyclerViewFragment;
import com.lanrera.zxbook.base.stat.ModuleInfo;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.DefaultLoadingFooter;
import com.lanrera.zxbook.view.StateLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * description:已购书籍列表
 */
public class PurchasedBookFragment extends RecyclerViewFragment {
    /**
     * Wraps getAdapter() and adds the loading, no-more and error footer; rows are appended to the
     * wrapped adapter, not to this one.
     */
    private ArchLoadMoreAdapter loadMoreAdapter;
    /**
     * pageOffset is the offset the next request will use. pageSize is both the request limit and
     * the threshold for deciding that a page was the last one.
     */
    private int pageOffset = 0, pageSize = 25;

    /**
     * Starts TitleActivity with the title and a fixed type tag as extras; the context must be able
     * to start an activity, for example an Activity.
     */
    public static void open(Context context, String title) {
        Intent intent = new Intent(context, TitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", "purchased_book");
        context.startActivity(intent);
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        StatsUtils.trackPageExposedSimple("purchased_book");
        loadMoreAdapter = new ArchLoadMoreAdapter(getAdapter());
        getRecyclerView().setAdapter(loadMoreAdapter);
        // Maps PurchasedBookItem to its layout and view holder, so the adapter can build rows for
        // the items loadPage adds.
        ItemRegistry.getInstance().register(PurchasedBookItem.class, R.layout.zx_item_purchased_book, PurchasedBookViewHolder.class);

        DefaultLoadingFooter footer = new DefaultLoadingFooter(mActivity);
        footer.setEmptyText(ResourceUtil.getString2(R.string.zx_purchased_book_empty));
        loadMoreAdapter.setLoadMoreView(footer);
        loadMoreAdapter.setLoadMoreListener(new ItemEventListener() {
            @Override
            public void onItemRefresh() {
                loadPage(pageOffset, pageSize);
            }

            @Override
            public void onItemAction(int itemId) {
                // Only action id 2 resets the footer to loading and requests again; any other id
                // is ignored.
                if (itemId == 2) {
                    loadMoreAdapter.showLoadMore();
                    loadPage(pageOffset, pageSize);
                }
            }
        });
        // Retry from the full-screen error requests the page at pageOffset, which the error path
        // has already rolled back.
        mStateLayout.setOnRetryClickListener(new StateLayout.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                loadMoreAdapter.showLoadMore();
                loadPage(pageOffset, pageSize);
            }
        });
    }

    /**
     * offset is kept for the empty-first-page check. pageOffset moves forward at once, so with
     * pageSize 25 successive calls ask for 0, 25, 50. A second call made before the first returns
     * asks for the next page, not the same one.
     */
    void loadPage(final int offset, int limit) {
        pageOffset += pageSize;
        mStateLayout.clear();
        // Runs the request on the IO scheduler and delivers both consumers on the main thread,
        // where the adapter and state layout are touched.
        addDisposable(
            ApiServiceFactory.getInstance().create(PurchaseService.class)
                .getPurchasedBook(offset, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResultBean<List<PurchasedBookBean>>>() {
                    @Override
                    public void accept(HttpResultBean<List<PurchasedBookBean>> result) throws Exception {
                        // A non-success result throws here. RxJava passes an exception from the
                        // success consumer to the error consumer below, so server failures take
                        // the same rollback path as network errors.
                        if (!result.isSuccess()) {
                            throw new Exception(result.getMessage());
                        }
                        List<PurchasedBookBean> bookBeans = result.getValue();
                        List items = new ArrayList<>();
                        for (int i = 0; i < result.getValue().size(); i++) {
                            PurchasedBookBean purchasedBookBean = result.getValue().get(i);
                            PurchasedBookItem item = new PurchasedBookItem(
                                purchasedBookBean.bookId,
                                purchasedBookBean.author,
                                purchasedBookBean.name,
                                purchasedBookBean.coverUrl,
                                purchasedBookBean.purchasedChapterSize);
                            // i is the index within this page, so module positions start at 0
                            // again on every page.
                            item.mModuleInfo = new ModuleInfo(purchasedBookBean.bookId, purchasedBookBean.name, i, "purchased_book", "");
                            items.add(item);
                        }
                        // A page with fewer rows than pageSize, such as 10 of 25, ends the list: a
                        // spacer row closes it and the footer shows no-more.
                        if (bookBeans.size() < pageSize) {
                            items.add(new BaseEmptyItem((int) (ResourceUtil.getDimension2(R.dimen.zx_distance_8)),
                                ResourceUtil.getColor2(R.color.zx_colorWhite).intValue()));
                            loadMoreAdapter.showNoMore();
                        }
                        // An empty first page shows the empty state instead. items.clear() drops
                        // the spacer added just above, so nothing is appended.
                        if (bookBeans.isEmpty() && offset == 0) {
                            items.clear();
                            loadMoreAdapter.hideLoadMore();
                            loadMoreAdapter.hideFooter();
                            mStateLayout.showEmpty();
                        }
                        loadMoreAdapter.getAdapter().addItems(items);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(TAG, "loadPage exception : " + throwable);
                        // Undoes the step made in loadPage. A failed first request takes
                        // pageOffset from 25 to 0, and a failed second request takes it from 50 to
                        // 25.
                        if (pageOffset >= pageSize) {
                            pageOffset = pageOffset - pageSize;
                        }
                        // pageOffset 0 after the rollback means the first page failed, so the list
                        // is empty and the full-screen error is shown. A failure on a later page
                        // only switches the footer to its error state.
                        if (pageOffset == 0) {
                            loadMoreAdapter.hideLoadMore();
                            loadMoreAdapter.hideFooter();
                            mStateLayout.showError();
                        } else {
                            loadMoreAdapter.showError();
                        }
                    }
                }));
    }
}
