/*
 * Builds the cash screen: it clears the container, wires the back, exchange and get-cash buttons
 * to the callback, starts two requests that fill the cash totals and a history list, and adds the
 * screen to the container. A history link opens a detail overlay inside the same screen, which
 * queries again with "event_cash_out" as the argument.
 */
package com.mirenor.client.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirenor.client.R;
import com.mirenor.client.adapter.CashHistoryAdapter;
import com.mirenor.client.bean.info.CashHistoryInfo;
import com.mirenor.client.bean.info.RewardInfo;
import com.mirenor.client.callback.AllViewClickCallback;
import com.mirenor.client.controller.DataController;
import com.mirenor.client.utils.Constant;
import com.mirenor.client.utils.UiUtils;
import com.obmevel.android.common.async.Implementable;
import com.obmevel.android.common.log.LOG;
import com.obmevel.android.common.utils.ObjUtils;

import java.util.List;

public class CashView extends BasicView {
    private static final String TAG = "CashView";

    public CashView(Activity activity, AllViewClickCallback callback) {
        super(activity, callback);
    }

    public void initView(ViewGroup layout) {
        // The CASH tag travels with every click from this screen, including the back click that
        // asks the callback to return to the main screen.
        mViewCurrentTag = Constant.ViewTypeEnum.CASH;
        layout.removeAllViews();
        // Inflated with a null root, so nothing is attached yet. The views found below are filled
        // by the async callbacks, and the whole tree is added to the container near the end of
        // this method.
        View cashRoot = LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.view_cash_layout, null);
        //back
        ((ImageView)cashRoot.findViewById(R.id.view_cash_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToMain();
            }
        });
        //exchange coin
        ((Button)cashRoot.findViewById(R.id.btn_exchange_reward)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickWhich(Constant.CLICK_WHICH_VIEW.VIEW_CLICK_EXCHANGE_REWARD);
            }
        });
        //get cash
        ((Button)cashRoot.findViewById(R.id.btn_get_cash)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickWhich(Constant.CLICK_WHICH_VIEW.VIEW_CLICK_GET_CASH);
            }
        });

        final ListView cashListView = (ListView) cashRoot.findViewById(R.id.lv_cash_history);
        final TextView tvRemainCash = (TextView) cashRoot.findViewById(R.id.tv_cash_count);
        final TextView tvTodayCash = (TextView) cashRoot.findViewById(R.id.tv_today_cash);
        final TextView tvTotalCash = (TextView)cashRoot.findViewById(R.id.tv_total_cash);
        // A failure of either request is only logged, leaving the totals and the list unchanged.
        DataController.getInstance().loadRewardResult(mActivity, new DataController.DataCallback<RewardInfo>() {
            @Override
            public void onSuccess(final RewardInfo rewardInfo) {
                UiUtils.runOnUiThread(mActivity, new Implementable("loadRewardResult") {
                    @Override
                    protected void implement() {
                        setViewText(tvRemainCash, rewardInfo.remainCash);
                        setViewText(tvTodayCash, rewardInfo.todayCash);
                        setViewText(tvTotalCash, rewardInfo.cashSum);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                LOG.e(TAG, "load reward result: " + e);
            }
        });
        // This history request is sent right after the totals request; nothing here orders their
        // two callbacks, and each touches only its own views.
        DataController.getInstance().queryCashHistoryList(mActivity, "", new DataController.DataCallback<List<CashHistoryInfo>>() {
            @Override
            public void onSuccess(final List<CashHistoryInfo> cashHistoryInfoList) {
                UiUtils.runOnUiThread(mActivity, new Implementable("queryCashHistoryList") {
                    @Override
                    protected void implement() {
                        // A new adapter is set for each result; when ObjUtils.empty reports the
                        // list empty, the ListView is also set GONE.
                        CashHistoryAdapter adapter = new CashHistoryAdapter(mActivity, cashHistoryInfoList);
                        cashListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        if (ObjUtils.empty(cashHistoryInfoList)) {
                            cashListView.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                LOG.e(TAG, "query cash history list result: " + e);
            }
        });
        // Cleared a second time right before adding, leaving cashRoot as the container's only
        // child.
        layout.removeAllViews();
        layout.addView(cashRoot);
        // The detail overlay lives inside cashRoot, so it is shown and hidden in place rather than
        // replacing the screen.
        final View detailRoot = cashRoot.findViewById(R.id.view_cash_detail_layout);
        cashRoot.findViewById(R.id.tv_get_cash_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initCashDetailHistory(detailRoot);
            }
        });
    }

    /**
     * Each tap re-registers the back listener, shows the overlay, sets its title and sends a fresh
     * query, so the detail list shows the latest result each time it opens.
     */
    private void initCashDetailHistory(View detailRoot) {
        ImageView imageView = ((ImageView)detailRoot.findViewById(R.id.view_coin_back));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only hides the overlay; the cash screen beneath stays as it was and
                // mViewCurrentTag is unchanged.
                detailRoot.setVisibility(View.GONE);
            }
        });
        detailRoot.setVisibility(View.VISIBLE);
        final ListView cashDetailListView = (ListView)detailRoot.findViewById(R.id.lv_detail_coin_history);
        ((TextView)detailRoot.findViewById(R.id.tv_page_title)).setText("提现记录");
        // Same flow as the main history list but with "event_cash_out" as the second argument; an
        // empty result hides the detail list.
        DataController.getInstance().queryCashHistoryList(mActivity, "event_cash_out",
                new DataController.DataCallback<List<CashHistoryInfo>>() {
                    @Override
                    public void onSuccess(final List<CashHistoryInfo> cashHistoryInfoList) {
                        UiUtils.runOnUiThread(mActivity, new Implementable("queryCashHistoryList") {
                            @Override
                            protected void implement() {
                                CashHistoryAdapter adapter = new CashHistoryAdapter(mActivity, cashHistoryInfoList);
                                cashDetailListView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                if (ObjUtils.empty(cashHistoryInfoList)) {
                                    cashDetailListView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        LOG.e(TAG, "query cash history list result: " + e);
                    }
                });
    }
}
