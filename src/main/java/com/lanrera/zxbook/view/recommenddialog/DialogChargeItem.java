/*
 * Holds one payment option row for the recommend dialog's charge list. The constructor fills every
 * field once and there are no setters. DialogChargeViewHolder reads the package-private fields
 * directly to show the title and check state.
 */
package com.lanrera.zxbook.view.recommenddialog;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.common.pay.PayType;
import com.lanrera.zxbook.user.recharge.RechargePlanBean;

/**
 * Implements BaseItem so ArchViewHolder.onBind can take it. mSelected keeps the value passed in,
 * since nothing here changes it after construction.
 */
public class DialogChargeItem implements BaseItem {
    boolean mSelected;
    String mPaymentType;
    String mName;
    boolean mInstalled;
    PayType mPayType;
    String mTipsName;
    RechargePlanBean.PackagesBean mRechargePackage;
    int mWindowId;

    /**
     * The argument order (payType, paymentType, tipsName, name, installed, selected, windowId,
     * package) differs from the field order, so callers must follow this signature rather than the
     * field list.
     */
    public DialogChargeItem(PayType payType, String paymentType, String tipsName, String name, boolean installed, boolean selected, int windowId, RechargePlanBean.PackagesBean rechargePackage) {
        mName = name;
        mInstalled = installed;
        mSelected = selected;
        mPayType = payType;
        mPaymentType = paymentType;
        mTipsName = tipsName;
        mWindowId = windowId;
        mRechargePackage = rechargePackage;
    }

    public String getName() {
        return mName;
    }

    public boolean isInstalled() {
        return mInstalled;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public PayType getPayType() {
        return mPayType;
    }

    public String getPaymentType() {
        return mPaymentType;
    }

    public String getTipsName() {
        return mTipsName;
    }

    public RechargePlanBean.PackagesBean getRechargePackage() {
        return mRechargePackage;
    }

    public int getWindowId() {
        return mWindowId;
    }
}
