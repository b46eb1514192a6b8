/*
 * Builds a centered footer row in code: a text view sits in the middle of a full-size relative
 * layout, and a small spinner is placed just to its left. Both children are created and positioned
 * once in the constructor.
 */
package com.lanrera.zxbook.widget.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LoadMoreView extends RelativeLayout {

    private TextView messageView;
    private ProgressBar progressBar;

    public LoadMoreView(Context context) {
        this(context, null);
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        messageView = new TextView(context);
        // A generated id is needed so the spinner's LEFT_OF rule below has something to point at.
        messageView.setId(generateViewId());

        addView(messageView);
        // addView has already given the text view default RelativeLayout params, so they can be
        // cast and edited in place.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) messageView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        progressBar = new ProgressBar(context);

        addView(progressBar);
        float density = getContext().getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        // The spinner is 20dp square with a 10dp gap before the text; at density 2 that is 40px
        // square and a 20px margin.
        params.width = params.height = (int) (20 * density);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.rightMargin = (int) (10 * density);
        params.addRule(RelativeLayout.LEFT_OF, messageView.getId());
        progressBar.setLayoutParams(params);
    }
}
