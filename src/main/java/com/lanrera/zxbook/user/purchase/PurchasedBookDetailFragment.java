/*
 * Screen listing one book's purchase records. open starts TitleActivity with title, type and
 * book_id extras. initData reads book_id from the fragment arguments and calls onReady, which
 * fetches records off the main thread and hands them to showDetails. A failed request or an
 * unsuccessful response shows the error state, and the retry button runs onReady again.
 */
package com.lanrera.zxbook.user.purchase;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.arch.RecyclerViewFragment;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.view.StateLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍的购买记录页面
 */
public class PurchasedBookDetailFragment extends RecyclerViewFragment {
    private long bookId;

    public static void open(Context context, String title, long bookId) {
        Intent intent = new Intent(context, TitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", "purchased_book_detail");
        intent.putExtra("book_id", bookId);
        context.startActivity(intent);
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // Registered before any data arrives so the adapter can inflate PurchasedBookDetailItem
        // rows.
        ItemRegistry.getInstance().register(PurchasedBookDetailItem.class, R.layout.zx_item_purchased_book_detail,
                PurchasedBookDetailViewHolder.class);
        mStateLayout.setOnRetryClickListener(new StateLayout.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                // Shows the spinner before refetching, because onReady itself never switches to
                // loading.
                mStateLayout.showLoading();
                onReady();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // A missing argument falls back to book id 0, which is still requested.
        bookId = getArguments().getLong("book_id", 0);
        onReady();
    }

    void onReady() {
        // The request runs on io and the result is delivered on the main thread for view updates;
        // the subscription goes to addDisposable.
        addDisposable(ApiServiceFactory.getInstance().create(PurchaseService.class).getPurchasedBookDetail(String.valueOf(bookId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpResultBean -> {
                    showDetails(httpResultBean);
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.e(TAG, "loadPage exception : " + throwable);
                mStateLayout.showError();
            }
        }));
    }

    private void showDetails(HttpResultBean httpResultBean) throws Exception {
        if (httpResultBean.isSuccess() && httpResultBean.getValue() != null) {
            // This cast is unchecked on the raw bean; the service method declares a List of
            // PurchasedBookDetailBean.
            List<PurchasedBookDetailBean> bookList = (List<PurchasedBookDetailBean>) httpResultBean.getValue();
            List<PurchasedBookDetailItem> items = new ArrayList<>();
            for (PurchasedBookDetailBean bookBean : bookList) {
                // Only title, amountVo and time are kept; amount is dropped.
                items.add(new PurchasedBookDetailItem(bookBean.title, bookBean.amountVo, bookBean.time));
            }
            if (items.size() == 0) {
                mStateLayout.showEmpty();
            } else {
                mStateLayout.showContent();
            }
            // addItems appends to the adapter's existing items, and an empty list still reaches
            // this point after showEmpty.
            getAdapter().addItems(items);
            getAdapter().notifyDataSetChanged();
        } else {
            mStateLayout.showError();
        }
    }

}
