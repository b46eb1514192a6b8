/*
 * Shows a ChatTimestampItem's time as text in an item view that is itself the TextView.
 */
package com.lanrera.zxbook.user.feedback.chat;

import android.view.View;
import android.widget.TextView;

import com.lanrera.android.utils.DateUtils;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;

public class TimestampViewHolder extends ArchViewHolder {
    TextView timeView;

    @Override
    protected void onBind(BaseItem data, int position) {
        ChatTimestampItem item = (ChatTimestampItem) data;
        bindTimestamp(item, position);
    }

    public TimestampViewHolder(View itemView) {
        super(itemView);
        // The layout root must be a TextView, or this cast throws.
        timeView = (TextView) itemView;
    }

    protected void bindTimestamp(ChatTimestampItem item, int position) {
        // Formats the raw timestamp with a pattern of year, month and day followed by hours and
        // minutes.
        String s = DateUtils.stampToDate(item.timestamp, "yyyy年MM月dd日 HH:mm");
        timeView.setText(s);
    }

}
