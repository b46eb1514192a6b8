/*
 * Shows the user's coin balance, its breakdown and a bill list. initView wires the bill tabs,
 * shows the recharge bill first, and starts two independent loads on the io scheduler: the balance
 * from PurchaseManager and the breakdown from the credits detail API. Results come back on the
 * main thread into tvCoins and detailAdapter. Errors are only logged, leaving the views as they
 * were.
 */
package com.lanrera.zxbook.user.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchActivity;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchFragment;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.UserService;
import com.lanrera.zxbook.user.purchase.PurchaseManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * My coins: the balance, how it splits up, and the recharge and consume bills.
 */
public class UserCoinsActivity extends ArchActivity {
    private static final String TAG = "UserCoinsActivity";

    private TextView tvCoins;
    private ArchAdapter detailAdapter;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, UserCoinsActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_user_coins;
    }

    @Override
    public void initData2(Bundle savedInstanceState) {
        // The item type must be registered before any UserCoinDetailItem reaches detailAdapter, so
        // the adapter knows its layout and view holder.
        ItemRegistry.getInstance().register(UserCoinDetailItem.class, R.layout.zx_item_coins_detail, CoinsDetailViewHolder.class);
    }

    @Override
    public void initView() {
        findViewById(R.id.iv_close).setOnClickListener(v -> finish());
        tvCoins = findViewById(R.id.tv_coins);
        RecyclerView detailList = findViewById(R.id.rv);
        detailAdapter = new ArchAdapter();
        detailList.setLayoutManager(new LinearLayoutManager(this));
        detailList.setAdapter(detailAdapter);
        findViewById(R.id.tv_recharge_bill).setOnClickListener(v -> showBill(RechargeBillFragment.class));
        findViewById(R.id.tv_consume_bill).setOnClickListener(v -> showBill(ConsumeBillFragment.class));
        showBill(RechargeBillFragment.class);
        loadCoins();
    }

    private void showBill(Class<? extends ArchFragment> fragmentClass) {
        // Each tap builds a new fragment and replaces whatever is in fl_content, without a back
        // stack entry; commitAllowingStateLoss lets this run even after the state has been saved.
        Fragment fragment = ArchFragment.newInstance(new Bundle(), fragmentClass);
        // the bill lists load once visible to the user
        fragment.setUserVisibleHint(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commitAllowingStateLoss();
    }

    private void loadCoins() {
        // Read on the main thread before the callable runs on io.
        long userId = UserManager.getInstance().getUserId();
        addDisposable(Observable.fromCallable(() -> {
            CreditsBean coins = PurchaseManager.getInstance().getCoins(userId);
            // RxJava 2's fromCallable may not return null, so a missing balance becomes a zero
            // CreditsBean and shows as 0.
            return coins == null ? new CreditsBean(0, 0, 0, 0) : coins;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showCoins, throwable -> Logger.e(TAG, "loadCoins", throwable)));
        addDisposable(ApiServiceFactory.getInstance().create(UserService.class).getCreditsDetail()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showDetails, throwable -> Logger.e(TAG, "loadDetails", throwable)));
    }

    private void showCoins(CreditsBean coins) {
        tvCoins.setText(getString(R.string.zx_coins_amount, coins.totalAmount));
    }

    private void showDetails(HttpResultBean<List<CoinsDetailBean>> result) {
        // A failed call or a missing value leaves the list as it was.
        if (!result.isSuccess() || result.getValue() == null) {
            return;
        }
        List<BaseItem> items = new ArrayList<>();
        for (CoinsDetailBean bean : result.getValue()) {
            items.add(new UserCoinDetailItem(bean.amount, bean.source, bean.tip, bean.style));
        }
        // The last row hides its divider so the list ends without a trailing line.
        if (!items.isEmpty()) {
            ((UserCoinDetailItem) items.get(items.size() - 1)).hideDivider = true;
        }
        // replaceItems swaps in the whole list, and notifyDataSetChanged then redraws every row.
        detailAdapter.replaceItems(items);
        detailAdapter.notifyDataSetChanged();
    }
}
