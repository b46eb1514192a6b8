/*
 * Draws one consume-bill row: the title, the amount with a leading minus sign in the green text
 * colour, and the time formatted from its stamp. ButterKnife fills the views in the constructor,
 * and onBind casts each item to ConsumeBillItem before calling bindBill.
 */
package com.lanrera.zxbook.user.recharge;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.android.utils.DateUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.utils.ResourceUtil;

public class ConsumeBillViewHolder extends ArchViewHolder {
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    @BindView(R.id.tv_amount)
    TextView mTvAmount;

    public ConsumeBillViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void onBind(BaseItem item, int position) {
        // Any item other than a ConsumeBillItem fails this cast.
        bindBill((ConsumeBillItem) item, position);
    }

    protected void bindBill(ConsumeBillItem item, int position) {
        mTvTitle.setText(item.title);
        // The minus is added as text, so an amount of 30 shows as "-30".
        mTvAmount.setText("-" + item.amount);
        mTvAmount.setTextColor(ResourceUtil.getColor2(R.color.zx_color_text_green));
        String time = DateUtils.stampToDate(item.time, "yyyy年MM月dd日 HH:mm");
        mTvTime.setText(time);
    }
}
