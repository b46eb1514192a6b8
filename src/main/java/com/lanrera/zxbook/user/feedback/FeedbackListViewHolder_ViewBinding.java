/*
 * Wires the holder's three view fields from the row view and clears them again on unbind.
 */
package com.lanrera.zxbook.user.feedback;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class FeedbackListViewHolder_ViewBinding implements Unbinder {
    private FeedbackListViewHolder target;

    public FeedbackListViewHolder_ViewBinding(FeedbackListViewHolder target, View source) {
        this.target = target;

        // Each lookup is required, so a layout missing one of these ids fails here rather than at
        // first use.
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.redPoint = Utils.findRequiredView(source, R.id.red_point, "field 'redPoint'");
    }

    @Override
    public void unbind() {
        FeedbackListViewHolder target = this.target;
        // A second unbind throws, because target is nulled just below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvContent = null;
        target.tvTime = null;
        target.redPoint = null;
    }
}
