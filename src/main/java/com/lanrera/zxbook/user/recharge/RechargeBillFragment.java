/*
 * Loads the user's recharge bills from the user service, turns each bill into a list row and shows
 * the rows in the inherited recycler list with a footer note after them. The state layout moves
 * from loading to content, to an empty message when no bills come back, or to an error view whose
 * retry button repeats the whole load.
 */
package com.lanrera.zxbook.user.recharge;

import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.arch.RecyclerViewFragment;
import com.lanrera.zxbook.book.choiceness.FooterItem;
import com.lanrera.zxbook.book.choiceness.FooterViewHolder;
import com.lanrera.zxbook.user.account.UserService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

// 充值账单
public class RechargeBillFragment extends RecyclerViewFragment {

    @Override
    public void initView(View rootView) {
        super.initView(rootView);

        //初始化注册
        ItemRegistry registry = ItemRegistry.getInstance();
        // Each item class is mapped to its layout and view holder here, before any bill rows or
        // the footer reach the adapter.
        registry.register(RechargeBillItem.class, R.layout.zx_item_coins_bill, RechargeBillViewHolder.class);
        registry.register(FooterItem.class, R.layout.zx_footer_choiceneess_view, FooterViewHolder.class);

        // Retry re-runs initData, which shows loading again and sends a new request.
        mStateLayout.setOnRetryClickListener(this::retryLoad);
    }

    private void retryLoad() {
        initData();
    }

    @Override
    protected boolean isLjzLoad() {
        return true;
    }

    @Override
    public void initData() {
        mStateLayout.showContent();
        mStateLayout.showLoading();
        // The request runs on the io scheduler, and both handlers run on the main thread because
        // they update views.
        addDisposable(ApiServiceFactory.getInstance()
                .create(UserService.class)
                .getRechargeBill()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBillLoaded, this::onBillError));
    }

    private void onBillLoaded(HttpResultBean<List<BillBean>> listHttpResultBean) throws Exception {
        if (!listHttpResultBean.isSuccess()) {
            // Throwing inside the success consumer makes RxJava dispose the stream and call
            // onBillError, so a failed response ends in the error view.
            throw new Exception(listHttpResultBean.getMessage());
        }
        List<BaseItem> items = new ArrayList<>();
        for (BillBean bill : listHttpResultBean.getValue()) {
            items.add(new RechargeBillItem(bill.title, bill.amount, bill.time));
        }
        // The footer note is added only when at least one bill came back.
        if (items.isEmpty()) {
            mStateLayout.showEmptyMessage("没有找到充值记录");
        } else {
            mStateLayout.showContent();
            // addItems appends to whatever the adapter already holds; nothing is cleared first.
            getAdapter().addItems(items);
            getAdapter().addItem(new FooterItem("以上为最近三个月以内的充值记录"));
            getAdapter().notifyDataSetChanged();
        }
    }

    private void onBillError(Throwable error) {
        Logger.e(TAG, "init data exception : "+error);
        mStateLayout.showError();
    }
}
