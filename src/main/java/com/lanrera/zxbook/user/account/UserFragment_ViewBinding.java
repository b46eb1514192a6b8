/*
 * Binds UserFragment's view fields from its layout and sends taps on five regions to its
 * onViewClicked. The constructor assigns the seven fields directly on the fragment, then attaches
 * one debounced listener each to ll_user, img_close, ll_recharge, ll_coins and ll_coupons. It
 * keeps the clickable views in its own fields so unbind can clear everything it set. unbind must
 * be called at most once, and the fragment's bound fields are null afterwards.
 */
package com.lanrera.zxbook.user.account;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class UserFragment_ViewBinding implements Unbinder {
    private UserFragment target;

    private View userView;
    private View closeView;
    private View rechargeView;
    private View coinsView;
    private View couponsView;

    public UserFragment_ViewBinding(UserFragment target, View source) {
        this.target = target;

        // Each lookup fails if the id is missing from the layout or is not of the requested type;
        // the quoted string names the field in that failure message.
        target.mImgUser = Utils.findRequiredViewAsType(source, R.id.img_user, "field 'mImgUser'", ImageView.class);
        target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
        target.mTvCoins = Utils.findRequiredViewAsType(source, R.id.tv_coins, "field 'mTvCoins'", TextView.class);
        target.mTvLimit = Utils.findRequiredViewAsType(source, R.id.tv_limit_coins, "field 'mTvLimit'", TextView.class);
        target.mTvRechargeDiscount = Utils.findRequiredViewAsType(source, R.id.tv_recharge_discount, "field 'mTvRechargeDiscount'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mTvCouponCount = Utils.findRequiredViewAsType(source, R.id.tv_coupon_count, "field 'mTvCouponCount'", TextView.class);
        // One reused local holds each clickable view just long enough to store it and attach its
        // listener.
        View view;
        view = Utils.findRequiredView(source, R.id.ll_user, "method 'onViewClicked'");
        userView = view;
        // All five listeners call the same onViewClicked, which must tell the regions apart by
        // view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_close, "method 'onViewClicked'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_recharge, "method 'onViewClicked'");
        rechargeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_coins, "method 'onViewClicked'");
        coinsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_coupons, "method 'onViewClicked'");
        couponsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        // The target is copied into a local so that the field can be cleared first and the
        // fragment's views nulled through the local.
        UserFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before anything else makes a repeated unbind throw at the check above.
        this.target = null;

        // After this the fragment's view fields are null, so fragment code that runs after unbind
        // must not touch them.
        target.mImgUser = null;
        target.mTvName = null;
        target.mTvCoins = null;
        target.mTvLimit = null;
        target.mTvRechargeDiscount = null;
        target.mRecyclerView = null;
        target.mTvCouponCount = null;

        // Removing the listeners drops the anonymous classes that still point at the fragment from
        // the views.
        userView.setOnClickListener(null);
        userView = null;
        closeView.setOnClickListener(null);
        closeView = null;
        rechargeView.setOnClickListener(null);
        rechargeView = null;
        coinsView.setOnClickListener(null);
        coinsView = null;
        couponsView.setOnClickListener(null);
        couponsView = null;
    }
}
