/*
 * Binds one cash-balance row: it shows the stored cash amount as a two-decimal figure, or "-" for
 * a default item, and a withdrawal tip when a limit applies. Taps on the whole row and on the
 * action view are reported as two different click actions.
 */
package com.lanrera.zxbook.user.account.view;

import android.view.View;
import android.widget.TextView;

import com.lanrera.android.utils.StringUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ThrottledClickListener;
import com.lanrera.zxbook.user.account.item.UserCashItem;

import java.util.Locale;

public class UserCashViewHolder extends ArchViewHolder<BaseItem> {

    private TextView titleView;
    private TextView moneyView;
    private TextView summaryView;
    private TextView tipsView;
    private TextView actionView;

    public UserCashViewHolder(View itemView) {
        super(itemView);
        titleView = findViewById(R.id.title);
        moneyView = findViewById(R.id.money);
        summaryView = findViewById(R.id.summary);
        tipsView = findViewById(R.id.tips);
        actionView = findViewById(R.id.action);
    }

    @Override
    protected void onBind(BaseItem item, int position) {
        // The cast assumes every item bound to this holder is a UserCashItem; any other BaseItem
        // type throws ClassCastException here.
        bindItem((UserCashItem) item, position);
    }

    protected void bindItem(final UserCashItem item, final int position) {
        if (!item.isDefault()) {
            // The amount is divided by 100 and printed with two decimals, e.g. cash 12345 shows
            // "123.45"; Locale.CHINA keeps the period as the decimal separator on any device
            // locale.
            moneyView.setText(String.format(Locale.CHINA, "%.2f", item.cash / 100f));
        } else {
            moneyView.setText("-");
        }

        // The tip is set to null in every other case, so a recycled holder never keeps the tip of
        // an item it showed earlier.
        if (!item.isDefault() && item.withDrawalLimit > 0) {
            tipsView.setText(getContext().getString(R.string.zx_withdrawal_tips, StringUtil.coin2money(item.withDrawalLimit)));
        } else {
            tipsView.setText(null);
        }

        // Both listeners are replaced on every bind so that they capture the current item and
        // position rather than those of an earlier bind.
        itemView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                UserCashViewHolder.this.onClick(ArchClickListener.Action.COMMON_ITEM_CLICK, item, position);
            }
        });
        actionView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                UserCashViewHolder.this.onClick(ArchClickListener.Action.ACTION_ITEM_CLICK, item, position);
            }
        });
    }

}
