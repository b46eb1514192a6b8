/*
 * Shows recharge plans and pay channels in a dialog-style screen and starts a payment when the pay
 * button is pressed. initViews registers the two list item types, asks the presenter for plans and
 * wires both lists. Tapping a plan marks it selected, picks its first usable coupon and hands the
 * plan to selectPlan. Tapping a pay channel marks it checked. Pressing pay pushes the chosen
 * channel into an emitter that setupRechargeStream creates, and the stream passes it, throttled,
 * to the presenter's startRecharge. The emitter is only assigned once setupRechargeStream has
 * subscribed, so pay clicks reach pay() only after that.
 */
package com.lanrera.zxbook.user.recharge;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.PackageUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.widget.CommonDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 对话框形式的充值界面
 */
public class RechargePlanDialogActivity extends AbsRechargePlanActivity implements RechargePlanContract.RechargeView {

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_recharge_plan_dialog;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setDefaultStyle(false);

        mStateLayout.setOnRetryClickListener(this::onRetry);

        // Each item class is mapped to its layout and view holder, so ArchAdapter can build the
        // right holder for RechargePlanItem and RechargeItemSimple entries.
        ItemRegistry.getInstance().register(RechargeItemSimple.class, R.layout.zx_item_recharge_simple, RechargeSimpleViewHolder.class);
        ItemRegistry.getInstance().register(RechargePlanItem.class, R.layout.zx_item_recharge_plan, RechargePlanViewHolder.class);
        //先加载充值金额
        rechargeOptionAdapter = new ArchAdapter();
        rechargeOptionAdapter.setArchClickListener(this::onRechargePlanSelected);
        mRechargeOptionList.setAdapter(rechargeOptionAdapter);
        // Plans are laid out in a grid three columns wide.
        mRechargeOptionList.setLayoutManager(new GridLayoutManager(this, 3));
        // The loading state stays visible until the presenter reports back; onRetry repeats the
        // same two calls after a failure.
        mStateLayout.showLoading();
        presenter.loadRechargePlans();

        payWayAdapter = new ArchAdapter();
        payWayAdapter.setArchClickListener(this::onPayWaySelected);
        mPayWayList.setAdapter(payWayAdapter);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mPayWayList.setLayoutManager(llm);
        mPayWayList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Only items after the first get a left gap, so the spacing falls between channels
                // and not before the first one. Views with no adapter position (-1) get no gap.
                if (position > 0) {
                    outRect.left = (int) AppUtils.getDimension(R.dimen.zx_distance_28);
                }
            }
        });

        setupPayButton();

        HashMap<String, String> params = new HashMap<>();
        params.put("source", String.valueOf(1));
        StatsUtils.dispatchEvent("page_exposed", "recharge_dialog_activity", params);

        //点击内容容器关闭
        findViewById(R.id.content_container).setOnClickListener(this::onCloseClick);
        //屏蔽更多按钮
        mIvMore.setVisibility(View.INVISIBLE);
    }

    /**
     * 获取充值方案加载失败时重试
     */
    private void onRetry() {
        mStateLayout.showLoading();
        presenter.loadRechargePlans();
    }

    /**
     * 充值方案选择回调
     *
     * @param data     选中的充值方案
     * @param position 选中的充值方案的位置
     */
    private void onRechargePlanSelected(ArchClickListener.Action action, Object data, int position) {
        // Every adapter entry is cast to RechargePlanItem, so this adapter must hold only plans.
        // Exactly the tapped index ends up selected, and the full refresh redraws the old and new
        // selections.
        for (int i = 0; i < rechargeOptionAdapter.getItemCount(); i++) {
            RechargePlanItem item = (RechargePlanItem) rechargeOptionAdapter.getItem(i);
            item.selected = (position == i);
        }
        rechargeOptionAdapter.notifyDataSetChanged();
        if (data instanceof RechargePlanItem) {
            RechargePlanItem recharge = (RechargePlanItem) data;
            updateCoupon(recharge, recharge.getCoupon());
            // For special plans the title is passed as an empty string, and for other plans the
            // plan's own title is passed.
            selectPlan(1, recharge.id, (recharge.special ? "" : recharge.title), recharge.price, recharge.coins, recharge.gift, recharge.planId);
        } else {
            Logger.d(TAG, "data cast to RechargePlanItem failed");
        }
    }

    /**
     * 充值方式切换回调
     */
    private void onPayWaySelected(ArchClickListener.Action action, Object data, int position) {
        for (int i = 0; i < payWayAdapter.getItemCount(); i++) {
            // The check is on the tapped data, not on entry i. When it holds, the checked flag is
            // true only at the tapped position, so at most one channel stays checked.
            if (data instanceof RechargeItemSimple) {
                RechargeItemSimple rechargeSimple = (RechargeItemSimple) payWayAdapter.getItem(i);
                rechargeSimple.mItem.checked = (i == position);
            }
        }
        payWayAdapter.notifyDataSetChanged();
    }

    //关闭充值对话框
    private void onCloseClick(View view) {
        finish();
    }

    /**
     * 设置立即支付按钮
     */
    private void setupPayButton() {
        mBtnPay.setOnClickListener(this::onPayClick);
    }

    /**
     * 立即支付按钮点击回调
     */
    private void onPayClick(View view) {
        // The value of choice is used only in the log line below and holds the last index reached
        // in the loop.
        int choice = 0;
        for (int i = 0; i < payWayAdapter.getItemCount(); i++) {
            RechargeItem item = ((RechargeItemSimple) payWayAdapter.getItem(i)).mItem;
            // On these build flags every channel is emitted, checked or not, and no install check
            // is made.
            if (BuildFlags.isVivo || BuildFlags.isHuawei) {
                emitter.onNext(item);
            } else {
                if (!item.checked) {
                    continue;
                }
                // An unchecked channel is skipped. A checked channel whose app package is not
                // installed shows a prompt and ends the click without emitting anything.
                if (!PackageUtil.checkInstall(this, item.packageName)) {
                    new CommonDialog.CommonDialogBuilder(this).setMessage("请先安装" + item.name)
                            .setPositiveText("确定").setPositiveTextColor(ResourceUtil.getColor2(R.color.zx_color_black_40))
                            .setButtonListener(RechargePlanDialogActivity::dismissDialog).create().show();
                    return;
                }
                emitter.onNext(item);
            }
            choice = i;
        }
        Logger.d(TAG, "choice = " + choice);
    }

    private static void dismissDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    @Override
    public void setupRechargeStream() {
        super.setupRechargeStream();
        //节流，防止快速重复点击
        final Disposable d = Observable.create(this::bindEmitter)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::pay, this::onInitError);
        addDisposable(d);
    }

    private void bindEmitter(ObservableEmitter<RechargeItem> emitter) throws Exception {
        this.emitter = emitter;
    }

    private void pay(RechargeItem rechargePayItem) throws Exception {
        presenter.startRecharge(rechargePayItem, getSelectedPlan(), getSelectedCoupon());
    }

    private void onInitError(Throwable throwable) throws Exception {
        Logger.e(TAG, "init recharge exception : " + throwable);
    }

    @Override
    public void showPayChannels(List<RechargeItem> list) {
        // The channel list is rebuilt from scratch each time, with each RechargeItem wrapped so it
        // can use the RechargeSimpleViewHolder layout.
        payWayAdapter.clearItems();
        for (RechargeItem item : list) {
            payWayAdapter.addItem(new RechargeItemSimple(item));
        }
        payWayAdapter.notifyDataSetChanged();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
