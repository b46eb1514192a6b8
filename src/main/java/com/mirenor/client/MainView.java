/*
 * Builds a full-screen vertical container that swaps whole pages in and out. When the view is
 * attached, it checks permissions and shows either a permission page or a loading page, and then
 * fetches global data to build the card page. Each navigation click from a child page goes through
 * one shared callback. That callback puts up the loading page and then builds the target page,
 * which fills this container. The loading, permission and error pages are inflated once and reused
 * on every reload. Data failures show the error page, whose reload button restarts the whole
 * sequence.
 */
package com.mirenor.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mirenor.client.R;
import com.mirenor.client.bean.GlobalInfo;
import com.mirenor.client.bean.info.CardItemInfo;
import com.mirenor.client.bean.info.GoodsInfo;
import com.mirenor.client.callback.AllViewClickCallback;
import com.mirenor.client.controller.DataController;
import com.mirenor.client.utils.Constant;
import com.mirenor.client.utils.UiUtils;
import com.mirenor.client.view.CardView;
import com.mirenor.client.view.CashView;
import com.mirenor.client.view.CoinView;
import com.mirenor.client.view.EditAccountView;
import com.mirenor.client.view.ExchangeRewardView;
import com.mirenor.client.view.GetCashView;
import com.mirenor.client.view.GoodsDetailWebView;
import com.mirenor.client.view.GuaGuaLeView;
import com.obmevel.android.common.async.Implementable;
import com.obmevel.android.common.log.LOG;
import com.obmevel.android.common.utils.ObjUtils;
import com.obmevel.android.plugin.common.GSONUtils;

@SuppressLint("ViewConstructor")
public class MainView extends LinearLayout {

    private final static String TAG = "MainView";

    /**
     * The activity is used for inflating layouts, for UI-thread posting, for permission checks and
     * requests, and for opening settings.
     */
    private final Activity mActivity;
    /**
     * These three views are null until the first initAndLoadView call. The show methods assume
     * that call has already run.
     */
    private View mLoadingView;
    private View mPermissionView;
    private View mErrorView;

    public MainView(Activity activity) {
        super(activity);
        this.mActivity = activity;
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LOG.i(TAG, "on attach to window ...");
        // Every attach to a window starts a fresh load, so the view is rebuilt each time it is
        // attached again.
        loadViewAsync();
    }

    /**
     * Shared by onAttachedToWindow and both reload buttons. It hands initAndLoadView to
     * UiUtils.runOnUiThread rather than calling it directly.
     */
    private void loadViewAsync() {
        UiUtils.runOnUiThread(mActivity, new Implementable("loadViewAsync") {
            @Override
            protected void implement() {
                initAndLoadView();
            }
        });
    }

    /**
     * The null checks keep reloads from inflating pages again or adding their click listeners
     * twice. Each reload runs the permission check again. Because Client.checkPermission also
     * requests any missing permissions, the permission page appears together with the system
     * request.
     */
    public void initAndLoadView() {
        if (mLoadingView == null) {
            mLoadingView = LayoutInflater.from(mActivity).inflate(R.layout.view_loading, null);
        }
        if (mPermissionView == null) {
            mPermissionView = LayoutInflater.from(mActivity).inflate(R.layout.view_permission, null);
            mPermissionView.findViewById(R.id.btnOpenPerms).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result of request code 11 is not read here. After changing settings, the
                    // user taps reload, which checks permissions again.
                    openPermissionSetting(mActivity, 11);
                }
            });
            mPermissionView.findViewById(R.id.btnReload).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadViewAsync();
                }
            });
        }
        if (mErrorView == null) {
            mErrorView = LayoutInflater.from(mActivity).inflate(R.layout.view_error, null);
            mErrorView.findViewById(R.id.btnReload).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadViewAsync();
                }
            });
        }
        if (!Client.checkPermission(mActivity)) {
            showPermissionView();
        } else {
            showLoadingView();
            createAndShowCardView();
        }
    }

    /**
     * When the manufacturer string matches, the vendor's own permission editor is tried first. If
     * that activity is not found, it falls back to the standard app-details settings page, which
     * every other manufacturer gets directly.
     */
    private static void openPermissionSetting(Activity activity, int requestCode) {
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            try {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", activity.getPackageName());
                activity.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivityForResult(intent, requestCode);
            }
        } else {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private void showLoadingView() {
        // Clearing all children first ensures only the loading page is showing, whichever page was
        // there before.
        removeAllViews();
        mLoadingView.setBackgroundColor(Color.GRAY);
        addView(mLoadingView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mLoadingView.bringToFront();
    }

    private void showPermissionView() {
        removeAllViews();
        addView(mPermissionView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mPermissionView.bringToFront();
    }

    /**
     * 展示加载错误界面
     */
    private void showErrorView() {
        // Posts its own work through UiUtils.runOnUiThread, so data callbacks can call it without
        // knowing which thread they are on.
        UiUtils.runOnUiThread(mActivity, new Implementable("loadGlobalData") {
            @Override
            protected void implement() {
                removeAllViews();
                addView(mErrorView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                mErrorView.bringToFront();
            }
        });
    }

    /**
     * This one instance is handed to every child page. Each click first replaces the current page
     * with the loading page and then builds the target. itemData is cast per case: CardItemInfo
     * for both card cases and GoodsInfo for the goods-detail case. For example,
     * VIEW_CLICK_MAIN_CARD_VIDEO with a CardItemInfo leads to createAndShowGglView. Any value not
     * listed in the switch leaves the loading page on screen.
     */
    private final AllViewClickCallback iClickViewCallback = (view, itemData, clickArg) -> {
        showLoadingView();
        switch (view) {
            case VIEW_CLICK_BACK_TO_MAIN: { // 返回首页
                createAndShowCardView();
                break;
            }
            case VIEW_CLICK_MAIN_CASH: { // 点击提现余额卡片
                createAndShowCashView();
                break;
            }
            case VIEW_CLICK_MAIN_CARD_VIDEO:
            case VIEW_CLICK_MAIN_CARD_COMMON: { // 点击刮刮乐卡片
                createAndShowGglView((CardItemInfo) itemData);
                break;
            }
            case VIEW_CLICK_MAIN_COIN: { // 点击兑换金币卡片
                createAndShowCoinView();
                break;
            }
            case VIEW_CLICK_GET_CASH: { // 点击提现
                createAndShowGetCashView();
                break;
            }
            case VIEW_CLICK_EDIT_ACCOUNT: { // 点击编辑支付方式
                createAndShowEditAccountView();
                break;
            }
            case VIEW_CLICK_EXCHANGE_REWARD: { // 点击兑换码
                createAndShowExchangeRewardView();
                break;
            }
            case VIEW_CLICK_GOODS_DETAIL_ITEM: { // 点击商品列表点
                createAndShowGoodsDetailView((GoodsInfo) itemData);
                break;
            }
        }
    };

    private void createAndShowCardView() {
        // The CardView is created before the data arrives, and the success callback fills it in
        // later.
        final CardView cardView = new CardView(mActivity, iClickViewCallback);
        DataController.getInstance().loadGlobalData(mActivity, new DataController.DataCallback<GlobalInfo>() {
            @Override
            public void onSuccess(GlobalInfo globalInfo) {
                LOG.i(TAG, "load global data: " + GSONUtils.toJsonSafe(globalInfo));
                // A null result and an empty group list are both treated as a failed load and lead
                // to the error page.
                if (globalInfo == null) {
                    UiUtils.runOnUiThread(mActivity, new Implementable("showErrorView") {
                        @Override
                        protected void implement() {
                            showErrorView();
                        }
                    });
                    return;
                }
                if (ObjUtils.empty(globalInfo.groupList)) {
                    UiUtils.runOnUiThread(mActivity, new Implementable("showErrorView") {
                        @Override
                        protected void implement() {
                            showErrorView();
                        }
                    });
                    return;
                }
                UiUtils.runOnUiThread(mActivity, new Implementable("loadGlobalData") {
                    @Override
                    protected void implement() {
                        try { // 保证UI更新不会出现问题
                            // Removing the loading page before initCardView lets CardView fill
                            // this container itself. Any exception during that step shows the
                            // error page instead of leaving the container blank.
                            removeAllViews();
                            cardView.initCardView(MainView.this, globalInfo);
                        } catch (Exception e) {
                            LOG.e(TAG, "init card view failed: " + e);
                            UiUtils.runOnUiThread(mActivity, new Implementable("showErrorView") {
                                @Override
                                protected void implement() {
                                    showErrorView();
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                LOG.e(TAG, "load global data failed: " + e);
                UiUtils.runOnUiThread(mActivity, new Implementable("showErrorView") {
                    @Override
                    protected void implement() {
                        showErrorView();
                    }
                });
            }
        });
    }

    private void createAndShowGglView(CardItemInfo cardItem) {
        final GuaGuaLeView gglView = new GuaGuaLeView(mActivity, iClickViewCallback);
        // Unlike the other pages, this one is built here and swapped in at once, replacing the
        // loading page.
        View view = gglView.initView(cardItem);

        removeAllViews();
        addView(view);
    }

    private void createAndShowCashView() {
        final CashView cashView = new CashView(mActivity, iClickViewCallback);
        // The remaining pages receive this container and replace the loading page themselves when
        // they initialise.
        cashView.initView(MainView.this);
    }

    private void createAndShowCoinView() {
        final CoinView coinView = new CoinView(mActivity, iClickViewCallback);
        coinView.initView(MainView.this);
    }

    private void createAndShowGetCashView() {
        final GetCashView getCashView = new GetCashView(mActivity, iClickViewCallback);
        getCashView.initView(MainView.this);
    }

    private void createAndShowEditAccountView() {
        final EditAccountView editAccount = new EditAccountView(mActivity, iClickViewCallback);
        editAccount.initView(MainView.this, false);
    }

    private void createAndShowExchangeRewardView() {
        final ExchangeRewardView exchangeRewardView = new ExchangeRewardView(mActivity, iClickViewCallback);
        exchangeRewardView.initView(MainView.this);
    }

    private void createAndShowGoodsDetailView(GoodsInfo goods) {
        final GoodsDetailWebView goodsDetailWebView = new GoodsDetailWebView(mActivity, iClickViewCallback);
        // The selected GoodsInfo comes from the click callback's itemData and goes to the detail
        // page together with this container.
        goodsDetailWebView.initView(MainView.this, goods);
    }


}
