/*
 * Shows one screen at a time inside a host FrameLayout for an activity. initView checks
 * permissions, stores the root, puts up the loading overlay and starts loading the main card
 * screen. Each screen reports its clicks through the shared iClickViewCallback, which shows the
 * loading overlay again and calls the create method for the requested screen. The main card screen
 * waits for global data and shows an error view with a retry button if loading fails. Only
 * initView sets mRootView, so it has to succeed before any other method runs.
 */
package com.mirenor.client;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.common.logger.log.Log;
import com.mirenor.client.bean.GlobalInfo;
import com.mirenor.client.bean.info.CardItemInfo;
import com.mirenor.client.bean.info.GoodsInfo;
import com.mirenor.client.callback.AllViewClickCallback;
import com.mirenor.client.controller.DataController;
import com.mirenor.client.utils.AdHelper;
import com.mirenor.client.utils.Constant;
import com.mirenor.client.view.CardView;
import com.mirenor.client.view.CashView;
import com.mirenor.client.view.CoinView;
import com.mirenor.client.view.EditAccountView;
import com.mirenor.client.view.ExchangeRewardView;
import com.mirenor.client.view.GetCashView;
import com.mirenor.client.view.GoodsDetailWebView;
import com.mirenor.client.view.GuaGuaLeView;

/**
 *各个子界面管理类
 */
public class HbViewManager {

    private static final String TAG = "HbViewManager";

    private FrameLayout mRootView;
    private Activity mActivity;

    public HbViewManager(Activity activity) {
        this.mActivity = activity;
    }

    public void initView(FrameLayout rootView) {

        // On API 23 and above a failed permission check returns before mRootView is set, so the
        // root is left untouched and nothing is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!AdHelper.getInstance().checkPermission(mActivity)) {
                return;
            }
            Log.i(TAG, "[sdk version 23][per check ok]");
        } else {
            Log.i(TAG, "[sdk version < 23][per not need check]");
        }
        mRootView = rootView;
        mRootView.removeAllViews();

        // Inflated once with the application context and no parent, and then added and removed
        // repeatedly as the overlay.
        loadingView = LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.view_loading, null);
        showLoadingView();

        createAndShowMainCardView(Constant.ViewTypeEnum.NONE);
    }

    private View loadingView;
    private void showLoadingView() {
        // The overlay is removed first because addView throws IllegalStateException for a view
        // that already has a parent; bringToFront then puts it above the current screen.
        closeLoadingView();
        mRootView.addView(loadingView);
        loadingView.bringToFront();
    }

    private void closeLoadingView() {
        try {
            // Any failure while removing the overlay is ignored.
            mRootView.removeView(loadingView);
        } catch (Throwable e) {
        }
    }

    /**
     * Every click first shows the loading overlay. The card cases cast info to CardItemInfo and
     * the goods case casts it to GoodsInfo, so any other type of info throws ClassCastException.
     * An unhandled click leaves the overlay showing.
     */
    private AllViewClickCallback iClickViewCallback = ((viewClick, info, currentView) -> {
        //默认显示加载中
        showLoadingView();
        switch (viewClick) {
            case VIEW_CLICK_BACK_TO_MAIN:
                // currentView is used only when the main screen retries after an error.
                createAndShowMainCardView(currentView);
                break;
            case VIEW_CLICK_MAIN_CASH:
                createAndShowCashView();
                break;
            case VIEW_CLICK_MAIN_CARD_VIDEO:
                createAndShowGglView((CardItemInfo) info);
                break;
            case VIEW_CLICK_MAIN_CARD_COMMON:
                createAndShowGglView((CardItemInfo) info);
                break;
            case VIEW_CLICK_MAIN_COIN:
                createAndShowCoinView();
                break;
            case VIEW_CLICK_GET_CASH:
                createAndShowGetCashView();
                break;
            case VIEW_CLICK_EDIT_ACCOUNT:
                createAndShowEditAccountView();
                break;

            case VIEW_CLICK_EXCHANGE_REWARD:
                createAndShowExchangeRewardView();
                break;
            case VIEW_CLICK_GOODS_DETAIL_ITEM:
                createAndShowGoodsDetailView((GoodsInfo) info);
                break;

            default:
                break;
        }

    });

    /**
     * 主卡片界面
     */
    private void createAndShowMainCardView(Constant.ViewTypeEnum fromView) {
        // The card view is built before the data arrives. Both outcomes go through runOnUiThread,
        // which runs at once if the caller is already on the UI thread. removeAllViews also clears
        // the loading overlay.
        final CardView cardView = new CardView(mActivity, iClickViewCallback);
        DataController.getInstance().loadGlobalData(mActivity, new DataController.DataCallback<GlobalInfo>() {
            @Override
            public void onSuccess(GlobalInfo globalInfo) {
                mActivity.runOnUiThread(() -> {
                    mRootView.removeAllViews();
                    cardView.initCardView(mRootView, globalInfo);
                });
            }

            @Override
            public void onError(Exception e) {
                Log.i(TAG, "[load global data error]" + e);
                mActivity.runOnUiThread(() -> {
                    mRootView.removeAllViews();
                    View errorView = LayoutInflater.from(mActivity).inflate(R.layout.view_error, null);
                    // 点击重试
                    errorView.findViewById(R.id.btnReload).setOnClickListener(v -> {
                        showLoadingView();
                        createAndShowMainCardView(fromView);
                    });
                    mRootView.addView(errorView);
                });
            }
        });
    }

    /**
     * 卡片界面
     */
    private void createAndShowGglView(CardItemInfo info) {
        final GuaGuaLeView guaGuaLeView = new GuaGuaLeView(mActivity, iClickViewCallback);
        // This screen is built at once with no data request; removeAllViews clears the overlay
        // before the new view is added.
        mRootView.removeAllViews();
        mRootView.addView(guaGuaLeView.initView(info));

    }

    /**
     * 提现页界面
     */
    private void createAndShowCashView(){
        final CashView cashView = new CashView(mActivity, iClickViewCallback);
        // The remaining screens get the root itself and fill it through their own initView.
        cashView.initView(mRootView);
    }
    /**
     * 金币兑换页界面
     */
    private void createAndShowCoinView(){
        final CoinView coinView = new CoinView(mActivity, iClickViewCallback);
        coinView.initView(mRootView);
    }
    /**
     * 提现详情界面
     */
    private void createAndShowGetCashView(){
        final GetCashView getCashView = new GetCashView(mActivity, iClickViewCallback);
        getCashView.initView(mRootView);
    }

    /**
     * 提现修改账号界面
     */
    private void createAndShowEditAccountView(){
        final EditAccountView editAccountView = new EditAccountView(mActivity, iClickViewCallback);
        editAccountView.initView(mRootView, false);
    }

    /**
     * 兑换奖励页面
     */
    private void createAndShowExchangeRewardView() {
        final ExchangeRewardView exchangeRewardView = new ExchangeRewardView(mActivity, iClickViewCallback);
        exchangeRewardView.initView(mRootView);
    }

    /**
     * 商品详情页面
     */
    private void createAndShowGoodsDetailView(GoodsInfo goodsInfo) {
        final GoodsDetailWebView view = new GoodsDetailWebView(mActivity, iClickViewCallback);
        view.initView(mRootView, goodsInfo);
    }


    /**
     * Does nothing.
     */
    public void onViewResume() {

    }
}
