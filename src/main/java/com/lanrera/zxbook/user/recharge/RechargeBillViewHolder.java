/*
 * Fills one bill row's three text views: the title, the amount in red with a leading plus sign,
 * and the timestamp formatted down to the minute.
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

public class RechargeBillViewHolder extends ArchViewHolder {

    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    @BindView(R.id.tv_amount)
    TextView mTvAmount;

    public RechargeBillViewHolder(View itemView) {
        super(itemView);
        // The annotated fields are filled here, so they are set before onBind uses them.
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void onBind(BaseItem item, int position) {
        // The cast throws ClassCastException if this holder is handed any item other than
        // RechargeBillItem.
        bindItem((RechargeBillItem) item, position);
    }

    protected void bindItem(RechargeBillItem item, int position) {
        mTvTitle.setText(item.title);
        // For example, an amount of 50 is shown as +50.
        mTvAmount.setText("+" + item.amount);
        mTvAmount.setTextColor(ResourceUtil.getColor2(R.color.zx_text_color_red));
        String formatDate = DateUtils.stampToDate(item.time, "yyyy年MM月dd日 HH:mm");
        mTvTime.setText(formatDate);
    }


}
