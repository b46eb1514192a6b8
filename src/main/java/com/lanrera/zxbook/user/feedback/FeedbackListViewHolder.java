/*
 * Fills one feedback list row from a FeedbackListItem and, on tap, marks it read and reports the
 * chat action with the row's item and position.
 */
package com.lanrera.zxbook.user.feedback;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.android.utils.DateUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;

public class FeedbackListViewHolder extends ArchViewHolder {


    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.red_point)
    View redPoint;

    public FeedbackListViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void onBind(BaseItem baseItem, int position) {
        // Rows bound here must hold FeedbackListItem instances; any other BaseItem fails this
        // cast.
        bindItem((FeedbackListItem) baseItem, position);
    }

    protected void bindItem(final FeedbackListItem item, final int position) {
        tvContent.setText(item.content);
        // The stamp is passed as a decimal string, with a year-month-day and 24-hour time pattern.
        String stampToDate = DateUtils.stampToDate(String.valueOf(item.createTime), "yyyy年MM月dd日 HH:mm");
        tvTime.setText(stampToDate);
        // The red dot shows only for unread items.
        redPoint.setVisibility(item.read ? View.GONE : View.VISIBLE);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Updating both the view and the item keeps the dot hidden when this row is bound
                // again.
                redPoint.setVisibility(View.GONE);
                item.read = true;
                // position is the one captured when the row was bound.
                FeedbackListViewHolder.this.onClick(ArchClickListener.Action.TO_FEEDBACK_CHAT, item, position);
            }
        });
    }
}
