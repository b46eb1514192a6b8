/*
 * Shows the recharge page: a three-column grid of recharge plans and a horizontal row of payment
 * channels, both filled through this view's callbacks from the presenter. The static starters
 * first get the logged-in user id, then open this page or its dialog variant with source, success
 * type, credit request or coupon extras. Choosing a plan marks it selected and passes it to
 * updateCoupon and selectPlan. Pressing pay pushes channels into an emitter whose stream is
 * debounced for 800 ms before the presenter starts the recharge with the selected plan and coupon.
 */
package com.lanrera.zxbook.user.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.PackageUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.LoggingObserver;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.StatusBarHelper;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.widget.CommonDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

// 充值页
public class RechargePlanActivity extends AbsRechargePlanActivity implements RechargePlanContract.RechargeView {

    /**
     * Title bar over the scroll view; its alpha follows the scroll position.
     */
    @BindView(R.id.cover_title)
    CommonTitleView mCoverTitle;
    @BindView(R.id.scroll_view)
    NestedScrollView mScrollView;
    /**
     * Entry source, read from the intent in initViews with 0 as the default. It is passed to
     * selectPlan and to the page exposure event.
     */
    private int source;

    public static void startFromActivity(final Activity activity, final int source, final String rechargeSuccessType) {
        // The page opens only when the emitted user id is not -1; for -1 nothing is started.
        UserManager.getInstance().loginForUserId(activity).doOnNext(new Consumer<Long>() {
            @Override
            public void accept(Long userId) throws Exception {
                if (userId != -1) {
                    Intent intent = new Intent(activity, RechargePlanActivity.class);
                    intent.putExtra("recharge_success_type", rechargeSuccessType);
                    intent.putExtra("source", source);
                    // Request code 1000 lets the calling activity match the result when this page
                    // finishes.
                    activity.startActivityForResult(intent, 1000);
                }
            }
        }).subscribe(new LoggingObserver());
    }

    public static void startFromFragment(final Fragment fragment, final int source, final String rechargeSuccessType) {
        // Same flow as startFromActivity, but the result goes back to the fragment.
        UserManager.getInstance().loginForUserId(fragment.getActivity()).doOnNext(new Consumer<Long>() {
            @Override
            public void accept(Long userId) throws Exception {
                if (userId != -1) {
                    Intent intent = new Intent(fragment.getContext(), RechargePlanActivity.class);
                    intent.putExtra("recharge_success_type", rechargeSuccessType);
                    intent.putExtra("source", source);
                    fragment.startActivityForResult(intent, 1000);
                }
            }
        }).subscribe(new LoggingObserver());
    }

    public static void startFromContext(final Context context, final int source, final String rechargeSuccessType) {
        // Delegates with a credits request of 0.
        startFromContextWithCredits(context, source, rechargeSuccessType, 0);
    }

    public static void startFromContextWithCredits(final Context context, final int source, final String rechargeSuccessType, final int creditsRequest) {
        UserManager.getInstance().loginForUserId(context).doOnNext(new Consumer<Long>() {
            @Override
            public void accept(Long userId) throws Exception {
                if (userId != -1) {
                    Intent intent = new Intent(context, RechargePlanActivity.class);
                    intent.putExtra("recharge_success_type", rechargeSuccessType);
                    intent.putExtra("credits_request", creditsRequest);
                    intent.putExtra("source", source);
                    // startActivity is used here, so the caller gets no result back.
                    context.startActivity(intent);
                }
            }
        }).subscribe(new LoggingObserver());
    }

    public static void startWithCoupon(final Context context, final int source, final String pendingCoupon) {
        UserManager.getInstance().loginForUserId(context).doOnNext(new Consumer<Long>() {
            @Override
            public void accept(Long userId) throws Exception {
                if (userId != -1) {
                    Intent intent = new Intent(context, RechargePlanActivity.class);
                    intent.putExtra("source", source);
                    intent.putExtra("coupon_info", pendingCoupon);
                    // SINGLE_TOP means that if this page is already at the top of the task, that
                    // instance receives the intent instead of a new one being created.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                }
            }
        }).subscribe(new LoggingObserver());
    }

    public static void startDialogFromContext(final Context context, final int source, final String pendingCoupon) {
        UserManager.getInstance().loginForUserId(context).doOnNext(new Consumer<Long>() {
            @Override
            public void accept(Long userId) throws Exception {
                if (userId != -1) {
                    // Opens the dialog-styled page instead of this activity, with the same source
                    // and coupon extras.
                    Intent intent = new Intent(context, RechargePlanDialogActivity.class);
                    intent.putExtra("source", source);
                    intent.putExtra("coupon_info", pendingCoupon);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                }
            }
        }).subscribe(new LoggingObserver());
    }

    public static void startDialogFromActivity(final Activity activity, final int source, final String rechargeSuccessType) {
        // Passes a credits request of 0 and request code 1000, the same code startFromActivity
        // uses.
        startDialogWithRequest(activity, 0, source, rechargeSuccessType, 1000);
    }

    public static void startDialogWithSource(final Activity activity, final int source, final String rechargeSuccessType, final int requestCode) {
        startDialogWithRequest(activity, 0, source, rechargeSuccessType, requestCode);
    }

    /**
     * The caller chooses the request code: startDialogFromActivity passes 1000 and
     * startDialogWithSource passes its own.
     */
    public static void startDialogWithRequest(final Activity activity, final int creditsRequest, final int source, final String rechargeSuccessType, final int requestCode) {
        UserManager.getInstance().loginForUserId(activity).doOnNext(new Consumer<Long>() {
            @Override
            public void accept(Long userId) throws Exception {
                if (userId != -1) {
                    Intent intent = new Intent(activity, RechargePlanDialogActivity.class);
                    intent.putExtra("recharge_success_type", rechargeSuccessType);
                    intent.putExtra("source", source);
                    intent.putExtra("credits_request", creditsRequest);
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        }).subscribe(new LoggingObserver());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_recharge_plan;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Retry shows loading and asks the presenter for the plans again.
        mStateLayout.setOnRetryClickListener(() -> resetState());
        mStateLayout.showLoading();
        // 初始化注册
        ItemRegistry instance = ItemRegistry.getInstance();
        // Both row types are registered before either adapter receives items.
        instance.register(RechargeItemSimple.class, R.layout.zx_item_recharge_simple, RechargeSimpleViewHolder.class);
        instance.register(RechargePlanItem.class, R.layout.zx_item_recharge_plan, RechargePlanViewHolder.class);
        StatusBarHelper.StatusBarUtils.setLightStatusBar(this, false);
        // Read here because the stats event below and every selectPlan call use it.
        source = getIntent().getIntExtra("source", 0);
        rechargeOptionAdapter = new ArchAdapter();
        rechargeOptionAdapter.setArchClickListener((action, data, pos) -> onOptionSelected(action, data, pos));
        mRechargeOptionList.setAdapter(rechargeOptionAdapter);
        // Plans are laid out three per row.
        mRechargeOptionList.setLayoutManager(new GridLayoutManager(this, 3));
        presenter.loadRechargePlans();
        payWayAdapter = new ArchAdapter();
        payWayAdapter.setArchClickListener((action, data, pos) -> onPayWaySelected(action, data, pos));
        mPayWayList.setAdapter(payWayAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mPayWayList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each channel after the first gets a left gap of zx_distance_32, so the spacing
                // falls only between channels and not before the first one.
                if(parent.getChildAdapterPosition(view)>0){
                    outRect.left=(int)AppUtils.getDimension(R.dimen.zx_distance_32);
                }
            }
        });
        mPayWayList.setLayoutManager(layoutManager);
        bindListeners();
        HashMap<String, String> maps = new HashMap<>();
        maps.put("source", String.valueOf(source));
        // Reports the page exposure with the source as a string; source 3 is sent as "3".
        StatsUtils.dispatchEvent("page_exposed", "recharge_activity", maps);
        mRlcoupons.setOnClickListener(v -> onCouponClick(v));
    }

    private void resetState() {
        mStateLayout.showLoading();
        presenter.loadRechargePlans();
    }

    private void onOptionSelected(ArchClickListener.Action action, Object data, int pos) {
        // Single selection: the clicked position is marked selected, all other plans are cleared,
        // and the whole grid redraws. The cast expects every item in the grid to be a
        // RechargePlanItem.
        for (int i = 0; i < rechargeOptionAdapter.getItemCount(); i++) {
            RechargePlanItem item = (RechargePlanItem) rechargeOptionAdapter.getItem(i);
            item.selected = pos == i;
        }
        rechargeOptionAdapter.notifyDataSetChanged();
        if (data instanceof RechargePlanItem) {
            RechargePlanItem item = (RechargePlanItem) data;
            updateCoupon(item, item.getCoupon());
            // Special plans pass an empty title instead of their own. The plan's id, price, coins,
            // gift and planId go to selectPlan together with the entry source.
            selectPlan(source, item.id, item.special ? "" : item.title, item.price, item.coins, item.gift, item.planId);
        } else {
            Logger.d(TAG, "data cast to RechargePlanItem failed");
        }
    }

    private void onPayWaySelected(ArchClickListener.Action action, Object data, int pos) {
        // Marks the clicked channel as checked and unchecks the others. The instanceof test is on
        // the clicked data, so clicking another item type changes no flags but still redraws the
        // list.
        for (int i = 0; i < payWayAdapter.getItemCount(); i++) {
            if (data instanceof RechargeItemSimple) {
                RechargeItemSimple simple = (RechargeItemSimple) payWayAdapter.getItem(i);
                simple.mItem.checked = pos == i;
            }
        }
        payWayAdapter.notifyDataSetChanged();
    }

    private void onCouponClick(View v) {
        showCoupons("activity");
    }

    @Override
    public void showPayChannels(List<RechargeItem> rechargeItems) {
        // Clearing first makes each delivery replace the channel list instead of adding to it.
        payWayAdapter.clearItems();
        for (RechargeItem item : rechargeItems) {
            payWayAdapter.addItem(new RechargeItemSimple(item));
        }
        payWayAdapter.notifyDataSetChanged();
    }

    private void bindListeners() {
        mBtnPay.setOnClickListener(this::onPayClick);
        // Scroll distance over which the title fades in.
        final int distance = (int) ResourceUtil.getDimension2(R.dimen.zx_distance_88);
        mScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) ->
                onScrollChanged(distance, v, scrollX, scrollY, oldScrollX, oldScrollY));
        mCoverTitle.setBackListener((v) -> onBackClick(v));
    }

    private void onPayClick(final View v) {
        // choice holds the index of the last channel emitted and is used only for the log line.
        int choice = 0;
        for (int i = 0; i < payWayAdapter.getItemCount(); i++) {
            RechargeItem item = ((RechargeItemSimple) payWayAdapter.getItem(i)).mItem;
            // On vivo and huawei builds every channel is emitted, checked or not. The 800 ms
            // debounce then forwards only the last one emitted.
            if (BuildFlags.isVivo) {
                // emitter is assigned in setupRechargeStream, so that must run before pay is
                // pressed.
                emitter.onNext(item);
                choice = i;
            } else if (BuildFlags.isHuawei) {
                emitter.onNext(item);
                choice = i;
            } else {
                // On other builds only the checked channel is sent, and only if its app is
                // installed. Otherwise a dialog asks the user to install it.
                if (item.checked) {
                    if (!PackageUtil.checkInstall(this, item.packageName)) {
                        new CommonDialog.CommonDialogBuilder(this)
                                .setMessage("请先安装" + item.name)
                                .setPositiveText("确定")
                                .setPositiveTextColor(ResourceUtil.getColor2(R.color.zx_color_black_40))
                                .setButtonListener((dialog, which) -> dismissDialog(dialog, which))
                                .create().show();
                        // Returning here means this press emits nothing, even for channels later
                        // in the list.
                        return;
                    }
                    choice = i;
                    emitter.onNext(item);
                }
            }
        }
        Logger.d(TAG, "choice = " + choice);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onScrollChanged(int distance, NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Alpha grows in step with the scroll: with a distance of 200 px, scrolling 100 px gives
        // 0.5 and scrolling 200 px gives full opacity.
        float alpha = ((float) scrollY) / distance;
        mCoverTitle.setAlpha(alpha);
    }

    private void onBackClick(final View v) {
        finish();
    }

    @Override
    public void setupRechargeStream() {
        super.setupRechargeStream();
        // Each pay press pushes a channel into this emitter. debounce waits for 800 ms with no new
        // item and then forwards only the latest one, so rapid repeated presses start a single
        // recharge.
        Observable<RechargeItem> sampleED = Observable.<RechargeItem>create(emitter -> setEmitter(emitter))
                .debounce(800, TimeUnit.MILLISECONDS);
        // debounce emits on a computation thread, so items are moved back to the main thread
        // before the presenter call.
        addDisposable(sampleED.observeOn(AndroidSchedulers.mainThread())
                .subscribe(item -> processRecharge(item), throwable -> onRechargeError(throwable)));
    }

    private void setEmitter(ObservableEmitter emitter) {
        this.emitter = emitter;
    }

    private void processRecharge(RechargeItem item) {
        // The plan and coupon are read when the debounced item arrives, not at the moment pay was
        // pressed.
        presenter.startRecharge(item, getSelectedPlan(), getSelectedCoupon());
    }

    private void onRechargeError(Throwable throwable) {
        // An error ends the subscription, so pay presses after it are no longer processed.
        Logger.e(TAG, "init recharge exception : " + throwable);
    }

    @Override
    public boolean isAutoRecharge() {
        return false;
    }

    @Override
    public Context getContext() {
        // The activity itself serves as the view's context.
        return this;
    }

}
