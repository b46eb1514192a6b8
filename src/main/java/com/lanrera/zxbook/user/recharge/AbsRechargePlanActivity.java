/*
 * Shared base for the recharge plan screens: initData2 keeps the saved state and builds the
 * presenter, then initView lets the subclass bind views and adapters, hooks the pay stream and
 * asks the presenter for pay channels. The presenter answers through the RechargeView callbacks,
 * and showRechargePlanItems fills the plan grid and applies the plan flagged as selected. The
 * chosen plan and coupon live in selectedPlan and selectedCoupon, which subclasses read back
 * through getSelectedPlan and getSelectedCoupon when paying.
 */
package com.lanrera.zxbook.user.recharge;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchActivity;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.view.StateLayout;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.ObservableEmitter;

/**
 * What the full recharge page and its dialog form share: the plan grid, the pay channels, the
 * coupon row and the pay button, fed by RechargePlanPresenter.
 */
public abstract class AbsRechargePlanActivity extends ArchActivity implements RechargePlanContract.RechargeView {
    protected static final String TAG = "RechargePlanActivity";

    StateLayout mStateLayout;
    RecyclerView mRechargeOptionList;
    RecyclerView mPayWayList;
    TextView mBtnPay;
    View mRlcoupons;
    TextView mTvCoupon;
    ImageView mIvMore;

    /**
     * Never assigned in this class; initViews must create both adapters, because
     * showRechargePlanItems and selectPlan use rechargeOptionAdapter.
     */
    protected ArchAdapter rechargeOptionAdapter;
    protected ArchAdapter payWayAdapter;
    protected RechargePlanPresenter presenter;
    protected ObservableEmitter<RechargeItem> emitter;

    private Bundle savedState;
    /**
     * True by default, so isStatusBarTransparent returns false unless a subclass calls
     * setDefaultStyle(false).
     */
    private boolean defaultStyle = true;
    private RechargePlanItem selectedPlan;
    private RechargePlanBean.RechargeCouponBean selectedCoupon;

    @Override
    public void initData2(Bundle savedInstanceState) {
        // Held until initView, which passes it on to initViews.
        savedState = savedInstanceState;
        presenter = new RechargePlanPresenter(this);
    }

    @Override
    public void initView() {
        // Order matters: views and adapters must exist before loadPayChannels, because its answers
        // land in mStateLayout and the adapters.
        initViews(savedState);
        setupRechargeStream();
        presenter.loadPayChannels();
    }

    public abstract void initViews(Bundle savedInstanceState);

    /**
     * Subclasses hook the pay button's stream of channels here.
     */
    public void setupRechargeStream() {
    }

    public boolean isAutoRecharge() {
        return false;
    }

    /**
     * false: the page draws under a transparent status bar (the dialog form).
     */
    protected void setDefaultStyle(boolean defaultStyle) {
        this.defaultStyle = defaultStyle;
    }

    @Override
    public boolean isStatusBarTransparent() {
        return !defaultStyle;
    }

    @Override
    public void showRechargePlanItems(List<RechargePlanItem> items) {
        // An empty list only shows the message; the grid keeps its old items and the current
        // selection is left as it was.
        if (items.isEmpty()) {
            mStateLayout.showEmptyMessage(getString(R.string.zx_recharge_no_plan));
            return;
        }
        mStateLayout.clear();
        rechargeOptionAdapter.replaceItems(items);
        rechargeOptionAdapter.notifyDataSetChanged();
        // This loop runs after replaceItems so that selectPlan can find the item by id in the
        // adapter. If several items are flagged selected, the last one's coupon and plan win;
        // special plans pass an empty title.
        for (RechargePlanItem item : items) {
            if (item.selected) {
                updateCoupon(item, item.getCoupon());
                selectPlan(getIntent().getIntExtra("source", 0), item.id, item.special ? "" : item.title,
                        item.price, item.coins, item.gift, item.planId);
            }
        }
    }

    @Override
    public void hideLoading() {
        mStateLayout.hideLoading();
    }

    /**
     * After a paid recharge: a page started with success type "normal" shows the success page; the
     * reader ("reader") takes the result back itself.
     */
    @Override
    public void finishPage() {
        if ("normal".equals(getIntent().getStringExtra("recharge_success_type"))) {
            RechargeSuccessActivity.start(this);
        }
        finish();
    }

    /**
     * Remembers the chosen plan and shows its price on the pay button (prices are in fen).
     */
    protected void selectPlan(int source, int id, String title, int price, int coins, int gift, int planId) {
        // Cleared first, so an id missing from the adapter leaves no plan chosen; showCoupons then
        // does nothing and getSelectedPlan returns null.
        selectedPlan = null;
        for (int i = 0; i < rechargeOptionAdapter.getItemCount(); i++) {
            RechargePlanItem item = (RechargePlanItem) rechargeOptionAdapter.getItem(i);
            if (item.id == id) {
                selectedPlan = item;
            }
        }
        // Example: a price of 990 becomes 9.9 before it is formatted into the button text.
        mBtnPay.setText(getString(R.string.zx_recharge_pay, price / 100f));
    }

    protected void updateCoupon(RechargePlanItem item, RechargePlanBean.RechargeCouponBean coupon) {
        selectedCoupon = coupon;
        // A null coupon hides the row and makes getSelectedCoupon return 0.
        mRlcoupons.setVisibility(coupon == null ? View.GONE : View.VISIBLE);
        if (coupon != null) {
            mTvCoupon.setText(coupon.title);
        }
    }

    /**
     * Lists the usable coupons of the chosen plan; picking one applies it.
     */
    protected void showCoupons(String from) {
        if (selectedPlan == null || selectedPlan.couponBeanList == null) {
            return;
        }
        // Only coupons whose canUser() holds are offered. titles and usable share one order, so
        // the tapped index picks the matching coupon. With no usable coupon, the dialog opens with
        // no rows.
        final List<RechargePlanBean.RechargeCouponBean> usable = new ArrayList<>();
        for (RechargePlanBean.RechargeCouponBean coupon : selectedPlan.couponBeanList) {
            if (coupon.canUser()) {
                usable.add(coupon);
            }
        }
        CharSequence[] titles = new CharSequence[usable.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = usable.get(i).title;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.zx_recharge_coupon)
                .setItems(titles, (dialog, which) -> updateCoupon(selectedPlan, usable.get(which)))
                .show();
    }

    protected RechargePlanItem getSelectedPlan() {
        return selectedPlan;
    }

    /**
     * The id of the coupon to use, 0 for none.
     */
    protected int getSelectedCoupon() {
        return selectedCoupon == null ? 0 : selectedCoupon.id;
    }

    @Override
    protected void onDestroy() {
        presenter.release();
        super.onDestroy();
    }
}
