/*
 * Connects the activity's title view and feedback button from the layout, and undoes both on
 * unbind.
 */
package com.lanrera.zxbook.user.feedback;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.CommonTitleView;

public class HelpAndFeedbackActivity_ViewBinding implements Unbinder {
    private HelpAndFeedbackActivity target;

    private View feedbackButton;

    public HelpAndFeedbackActivity_ViewBinding(final HelpAndFeedbackActivity target, View source) {
        this.target = target;

        target.mCtvTitle = Utils.findRequiredViewAsType(source, R.id.ctv_help_and_feedback, "field 'mCtvTitle'", CommonTitleView.class);
        // The description string names the click method in the error raised if the view is
        // missing.
        feedbackButton = Utils.findRequiredView(source, R.id.tv_feedback, "method 'onViewClicked'");
        // DebouncingOnClickListener ignores a click that follows another too closely, so a fast
        // double tap calls onViewClicked once.
        feedbackButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        HelpAndFeedbackActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCtvTitle = null;

        // Detaching the listener drops its reference to the activity, which the anonymous listener
        // captured as target.
        feedbackButton.setOnClickListener(null);
        feedbackButton = null;
    }
}
