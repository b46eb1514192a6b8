/*
 * Shows a PurchasedBookDetailItem as title, date and amount. The three TextViews are looked up
 * once in the constructor and reused on every bind.
 */
package com.lanrera.zxbook.user.purchase;

import android.view.View;
import android.widget.TextView;

import com.lanrera.android.utils.DateUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;

public class PurchasedBookDetailViewHolder extends ArchViewHolder{
    private final TextView titleView, dateView, amountView;

    @Override
    protected void onBind(BaseItem item, int position) {
        bindItem((PurchasedBookDetailItem) item, position);
    }

    public PurchasedBookDetailViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_title);
        dateView = itemView.findViewById(R.id.tv_date);
        amountView = itemView.findViewById(R.id.tv_amount);
    }

    protected void bindItem(PurchasedBookDetailItem item, int position) {
        titleView.setText(item.title);
        // The time string is formatted by DateUtils.stampToDate before display, while amountVo is
        // shown as sent.
        String date = DateUtils.stampToDate(item.time);
        dateView.setText(date);
        amountView.setText(item.amountVo);
    }
}
