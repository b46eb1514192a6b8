/*
 * Binds the purchase dialog's views and click targets in ButterKnife's form. The constructor looks
 * up each required view by id, fills the activity's fields, and sends clicks on the four clickable
 * views to target.onViewClicked through debouncing listeners that drop rapid repeat taps. unbind
 * reverses this and may be called only once.
 */
package com.lanrera.zxbook.reader.purchase;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class BuyBookDialogActivity_ViewBinding implements Unbinder {
    private BuyBookDialogActivity target;

    private View viewBtnCharge;

    private View viewBtnBuy;

    private View viewIvClose;

    private View viewTopView;

    /**
     * Each lookup is required, so a layout missing any of these ids fails here instead of leaving
     * a null field. Casting the views to their field types catches an id whose view has the wrong
     * type.
     */
    public BuyBookDialogActivity_ViewBinding(final BuyBookDialogActivity target, View source) {
        this.target = target;

        View view;
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvPriceTop = Utils.findRequiredViewAsType(source, R.id.tv_price_top, "field 'mTvPriceTop'", TextView.class);
        target.mTvPriceBottom = Utils.findRequiredViewAsType(source, R.id.tv_price_bottom, "field 'mTvPriceBottom'", TextView.class);
        target.mTvCoinsDiscount = Utils.findRequiredViewAsType(source, R.id.tv_coins_discount, "field 'mTvCoinsDiscount'", TextView.class);
        target.mTvCoinsPay = Utils.findRequiredViewAsType(source, R.id.tv_coins_pay, "field 'mTvCoinsPay'", TextView.class);
        target.mImgPayIcon = Utils.findRequiredViewAsType(source, R.id.img_pay_icon, "field 'mImgPayIcon'", ImageView.class);
        // The charge button needs both a field and a click handler, so it is looked up once and
        // then cast, instead of using findRequiredViewAsType.
        view = Utils.findRequiredView(source, R.id.btn_charge, "field 'mBtnCharge' and method 'onViewClicked'");
        target.mBtnCharge = Utils.castView(view, R.id.btn_charge, "field 'mBtnCharge'", Button.class);
        viewBtnCharge = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mTvChargeTag = Utils.findRequiredViewAsType(source, R.id.tv_charge_tag, "field 'mTvChargeTag'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_buy, "field 'mBtnBuy' and method 'onViewClicked'");
        target.mBtnBuy = Utils.castView(view, R.id.btn_buy, "field 'mBtnBuy'", Button.class);
        viewBtnBuy = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mTvBuyTag = Utils.findRequiredViewAsType(source, R.id.tv_buy_tag, "field 'mTvBuyTag'", TextView.class);
        target.mFlPayType = Utils.findRequiredViewAsType(source, R.id.fl_pay_type, "field 'mFlPayType'", FrameLayout.class);
        target.mLlContainer = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'mLlContainer'", LinearLayout.class);
        // The close icon and the top area have no fields. Only their listeners matter, and the
        // view is kept so unbind can detach it.
        view = Utils.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
        viewIvClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.top_view, "method 'onViewClicked'");
        viewTopView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    /**
     * Clears target first, so a second call throws IllegalStateException instead of dereferencing
     * views that are already gone.
     */
    @Override
    public void unbind() {
        BuyBookDialogActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvTitle = null;
        target.mTvPriceTop = null;
        target.mTvPriceBottom = null;
        target.mTvCoinsDiscount = null;
        target.mTvCoinsPay = null;
        target.mImgPayIcon = null;
        target.mBtnCharge = null;
        target.mTvChargeTag = null;
        target.mBtnBuy = null;
        target.mTvBuyTag = null;
        target.mFlPayType = null;
        target.mLlContainer = null;

        // Removing each listener keeps the views from holding on to the activity after unbind.
        viewBtnCharge.setOnClickListener(null);
        viewBtnCharge = null;
        viewBtnBuy.setOnClickListener(null);
        viewBtnBuy = null;
        viewIvClose.setOnClickListener(null);
        viewIvClose = null;
        viewTopView.setOnClickListener(null);
        viewTopView = null;
    }
}
