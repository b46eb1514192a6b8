/*
 * Connects HomePageFragment's annotated view fields to views found under a root view. Clicks on
 * the search mask and both search icons are routed to the fragment's onViewClicked through
 * DebouncingOnClickListener. unbind reverses the constructor: it nulls the fragment's fields and
 * detaches the three click listeners. unbind clears mTarget first, so a second call throws.
 */
package com.lanrera.zxbook.book.homepage;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class HomePageFragment_ViewBinding implements Unbinder {
    /**
     * Fragment being bound; null after unbind, which is how a repeated unbind is detected.
     */
    private HomePageFragment mTarget;

    /**
     * Views that carry click listeners, kept so unbind can detach them.
     */
    private View mSearchMaskView;
    private View mSearchWhiteView;
    private View mSearchView;

    public HomePageFragment_ViewBinding(final HomePageFragment target, View source) {
        mTarget = target;

        View view;
        // findRequiredView fails when the id is absent under source; the text names the field and
        // method for that error.
        view = Utils.findRequiredView(source, R.id.view_search_mask, "field 'mViewSearMask' and method 'onViewClicked'");
        target.mViewSearMask = view;
        mSearchMaskView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_search_white, "field 'mIvSearchWhite' and method 'onViewClicked'");
        // castView checks that the found view is an ImageView before it is stored in the field.
        target.mIvSearchWhite = Utils.castView(view, R.id.iv_search_white, "field 'mIvSearchWhite'", ImageView.class);
        mSearchWhiteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_search, "field 'mIvSearch' and method 'onViewClicked'");
        target.mIvSearch = Utils.castView(view, R.id.iv_search, "field 'mIvSearch'", ImageView.class);
        mSearchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.mRlTop = Utils.findRequiredViewAsType(source, R.id.rl_top, "field 'mRlTop'", RelativeLayout.class);
        target.mStatusBarMask = Utils.findRequiredView(source, R.id.status_bar_mask, "field 'mStatusBarMask'");
    }

    @Override
    public void unbind() {
        HomePageFragment target = mTarget;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        mTarget = null;

        target.mViewSearMask = null;
        target.mIvSearchWhite = null;
        target.mIvSearch = null;
        target.mRlTop = null;
        target.mStatusBarMask = null;

        // Detaching drops the anonymous listeners, which hold a reference to the fragment.
        mSearchMaskView.setOnClickListener(null);
        mSearchMaskView = null;
        mSearchWhiteView.setOnClickListener(null);
        mSearchWhiteView = null;
        mSearchView.setOnClickListener(null);
        mSearchView = null;
    }
}
