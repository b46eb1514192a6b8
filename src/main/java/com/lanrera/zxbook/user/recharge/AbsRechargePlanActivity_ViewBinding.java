/*
 * Binds the shared recharge views onto an AbsRechargePlanActivity: the constructor looks each one
 * up by id in source and writes it straight into the activity's package-private fields, and unbind
 * clears them again. Every lookup is required, so a layout that lacks one of these ids, or holds a
 * view of another type, fails at bind time with the field named in the message.
 */
package com.lanrera.zxbook.user.recharge;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.StateLayout;

/**
 * Binds the views both recharge plan screens share; the subclasses' bindings add theirs.
 */
public class AbsRechargePlanActivity_ViewBinding implements Unbinder {
	private AbsRechargePlanActivity target;

	public AbsRechargePlanActivity_ViewBinding(AbsRechargePlanActivity target, View source) {
		this.target = target;

		target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.state_layout, "field 'mStateLayout'", StateLayout.class);
		target.mRechargeOptionList = Utils.findRequiredViewAsType(source, R.id.rv_recharge_plan, "field 'mRechargeOptionList'", RecyclerView.class);
		target.mPayWayList = Utils.findRequiredViewAsType(source, R.id.rv_pay_way, "field 'mPayWayList'", RecyclerView.class);
		target.mBtnPay = Utils.findRequiredViewAsType(source, R.id.btn_pay, "field 'mBtnPay'", TextView.class);
		// mRlcoupons is a plain View, so no type check is made for it.
		target.mRlcoupons = Utils.findRequiredView(source, R.id.rl_coupons, "field 'mRlcoupons'");
		target.mTvCoupon = Utils.findRequiredViewAsType(source, R.id.tv_coupon, "field 'mTvCoupon'", TextView.class);
		target.mIvMore = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'mIvMore'", ImageView.class);
	}

	@Override
	public void unbind() {
		AbsRechargePlanActivity target = this.target;
		// A second unbind throws, because the first one nulls target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mStateLayout = null;
		target.mRechargeOptionList = null;
		target.mPayWayList = null;
		target.mBtnPay = null;
		target.mRlcoupons = null;
		target.mTvCoupon = null;
		target.mIvMore = null;
	}
}
