/*
 * Builds the coin screen. initView inflates one layout and wires its back button, plus two buttons
 * that open overlay panels for the coin detail history and the exchange history. It then starts
 * asynchronous DataController requests for the reward totals and the goods list, and swaps the
 * layout into the given container. The coin history list is only fetched when one of the panels is
 * opened. Each success callback passes its view changes to UiUtils.runOnUiThread, because Android
 * views may only be changed on the UI thread. Each failure is only logged, so the affected views
 * stay as inflated.
 */
package com.mirenor.client.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirenor.client.R;
import com.mirenor.client.adapter.CoinDetailHistoryAdapter;
import com.mirenor.client.adapter.GoodsListAdapter;
import com.mirenor.client.bean.info.CoinHistoryInfo;
import com.mirenor.client.bean.info.GoodsInfo;
import com.mirenor.client.bean.info.RewardInfo;
import com.mirenor.client.callback.AllViewClickCallback;
import com.mirenor.client.controller.DataController;
import com.mirenor.client.utils.Constant;
import com.mirenor.client.utils.UiUtils;
import com.obmevel.android.common.async.Implementable;
import com.obmevel.android.common.log.LOG;
import com.obmevel.android.common.utils.ObjUtils;

import java.util.List;

public class CoinView extends BasicView {

	private static final String TAG = "CoinView";

	public CoinView(Activity act, AllViewClickCallback callback) {
		super(act, callback);
	}

	public void initView(ViewGroup contentLayout) {
		// Marks this as the coin screen in the inherited mViewCurrentTag before the layout is
		// built.
		mViewCurrentTag = Constant.ViewTypeEnum.COIN;
		// Inflated with no parent. It is attached only at the end of initView, after all listeners
		// and requests have been set up.
		View view = LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.view_coin_layout, null);

		// 返回首页
		ImageView ivBack = (ImageView) view.findViewById(R.id.view_coin_back);
		ivBack.setOnClickListener(v -> backToMain());

		// 查看账单明细
		View btnCoinDetail = view.findViewById(R.id.rl_coin_detail);
		// The detail panel lives inside the same inflated layout and is only switched between
		// VISIBLE and GONE, so it is never rebuilt. Only its list data is fetched again.
		View coinDetailLayout = view.findViewById(R.id.view_coin_detail_layout);
		btnCoinDetail.setOnClickListener(v -> initCoinDetailHistory(coinDetailLayout));

		// 兑换记录
		View tvCoinHistory = view.findViewById(R.id.tv_exchange_history);
		View coinExchangeLayout = view.findViewById(R.id.view_exchange_coin_layout);
		tvCoinHistory.setOnClickListener(v -> initExchangeView(coinExchangeLayout));

		// 获取云币显示
		final TextView tvRemainCoin = view.findViewById(R.id.tv_coin_remain_count);
		final TextView tvTodayCoin = view.findViewById(R.id.tv_today_coin);
		final TextView tvTotalCoin = view.findViewById(R.id.tv_total_coin);
		// The callback captures the three TextViews, so the totals are filled in whenever the
		// reply arrives, even if the layout has already been attached below.
		DataController.getInstance().loadRewardResult(mActivity, new DataController.DataCallback<RewardInfo>() {
			@Override
			public void onSuccess(final RewardInfo info) {
				UiUtils.runOnUiThread(mActivity, new Implementable("loadRewardResult") {
					@Override
					protected void implement() {
						setViewText(tvRemainCoin, info.remainCoin);
						setViewText(tvTodayCoin, info.todayCoin);
						setViewText(tvTotalCoin, info.coinSum);
					}
				});

			}

			@Override
			public void onError(Exception e) {
				LOG.e(TAG, "load reward result failed: e=" + e);
			}
		});

		initGoodsList(view);

		// Clears whatever screen the container showed before, so only this layout remains in it.
		contentLayout.removeAllViews();
		contentLayout.addView(view);
	}

	/**
	 * Shows the detail panel and wires its own back icon to hide it again. Every call queries the
	 * history again and installs a new adapter, so each opening shows a freshly loaded list rather
	 * than a cached one.
	 */
	private void initCoinDetailHistory(View coinDetailLayout) {
		ImageView ivBack = (ImageView) coinDetailLayout.findViewById(R.id.view_coin_back);

		ivBack.setOnClickListener(v -> coinDetailLayout.setVisibility(View.GONE));
		coinDetailLayout.setVisibility(View.VISIBLE);

		final ListView coinDetailListView = (ListView) coinDetailLayout.findViewById(R.id.lv_detail_coin_history);
		DataController.getInstance().queryCoinHistoryList(mActivity, "", new DataController.DataCallback<List<CoinHistoryInfo>>() {
			@Override
			public void onSuccess(final List<CoinHistoryInfo> list) {
				UiUtils.runOnUiThread(mActivity, new Implementable("queryCoinHistoryList") {
					@Override
					protected void implement() {
						CoinDetailHistoryAdapter adapter = new CoinDetailHistoryAdapter(mActivity, list);
						coinDetailListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						// When ObjUtils.empty reports the list as empty, the ListView is hidden
						// instead of showing an empty list.
						if (ObjUtils.empty(list)) {
							coinDetailListView.setVisibility(View.GONE);
						}
					}
				});
			}

			@Override
			public void onError(Exception e) {
				LOG.e(TAG, "query coin history list result: " + e);
			}
		});
	}

	/**
	 * Follows the same pattern as initCoinDetailHistory, but for the exchange panel. It shows the
	 * panel, wires its back icon to hide it, and on each call fetches through queryCoinHistoryList
	 * with the same empty-string argument before filling lv_detail_coin_exchange_history.
	 */
	private void initExchangeView(View coinExchangeLayout) {
		coinExchangeLayout.setVisibility(View.VISIBLE);
		ImageView ivBack = (ImageView) coinExchangeLayout.findViewById(R.id.view_coin_back);
		ivBack.setOnClickListener(v -> coinExchangeLayout.setVisibility(View.GONE));

		coinExchangeLayout.setVisibility(View.VISIBLE);

		final ListView coinDetailListView = (ListView) coinExchangeLayout.findViewById(R.id.lv_detail_coin_exchange_history);
		DataController.getInstance().queryCoinHistoryList(mActivity, "", new DataController.DataCallback<List<CoinHistoryInfo>>() {
			@Override
			public void onSuccess(final List<CoinHistoryInfo> list) {
				UiUtils.runOnUiThread(mActivity, new Implementable("queryCoinHistoryList") {
					@Override
					protected void implement() {
						CoinDetailHistoryAdapter adapter = new CoinDetailHistoryAdapter(mActivity, list);
						coinDetailListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						if (ObjUtils.empty(list)) {
							coinDetailListView.setVisibility(View.GONE);
						}
					}
				});
			}

			@Override
			public void onError(Exception e) {
				LOG.e(TAG, "query coin history list result: " + e);
			}
		});

	}

	/**
	 * The adapter receives iGoodsItemClicked, so each goods row can report its GoodsInfo back
	 * through this view.
	 */
	private void initGoodsList(View view) {
		final ListView goodsListView = (ListView) view.findViewById(R.id.lv_coin_exchange_goods);
		DataController.getInstance().queryGoodsList(mActivity, 0, new DataController.DataCallback<List<GoodsInfo>>() {
			@Override
			public void onSuccess(final List<GoodsInfo> list) {
				UiUtils.runOnUiThread(mActivity, new Implementable("queryGoodsList") {
					@Override
					protected void implement() {
						GoodsListAdapter adapter = new GoodsListAdapter(mActivity, list, iGoodsItemClicked);
						goodsListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						if (ObjUtils.empty(list)) {
							goodsListView.setVisibility(View.GONE);
						}
					}
				});
			}

			@Override
			public void onError(Exception e) {
				LOG.e(TAG, "query goods list result: " + e);
			}
		});
	}

	/**
	 * Field initializers run while the object is constructed, so this is already set before
	 * initView can reach initGoodsList. A clicked item is passed to clickWhich together with
	 * VIEW_CLICK_GOODS_DETAIL_ITEM.
	 */
	private GoodsListAdapter.IGoodsItemClicked iGoodsItemClicked = (goodsInfo) -> clickWhich(Constant.CLICK_WHICH_VIEW.VIEW_CLICK_GOODS_DETAIL_ITEM, goodsInfo);
}
