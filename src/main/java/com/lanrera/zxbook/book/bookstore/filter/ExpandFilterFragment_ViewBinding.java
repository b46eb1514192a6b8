/*
 * Binds the views of an inflated filter layout into the fields of an ExpandFilterFragment and
 * wires five text views to the fragment's single click handler. The constructor looks up each view
 * by id in the given source view, stores it on the target, and for clickable views also keeps its
 * own reference and installs a debounced listener. unbind() reverses this: it can run only once,
 * nulls every bound field on the fragment, then detaches the listeners through the saved
 * references.
 */
package com.lanrera.zxbook.book.bookstore.filter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class ExpandFilterFragment_ViewBinding implements Unbinder {
    /**
     * Doubles as the "still bound" flag: unbind() nulls it, and a second unbind() call sees null
     * and throws.
     */
    private ExpandFilterFragment target;

    /**
     * These references exist only so unbind() can remove the click listeners after the fragment's
     * own fields have been nulled.
     */
    private View sortDefaultView;
    private View sortPopularView;
    private View sortView;
    private View sortWordAllView;
    private View okView;

    public ExpandFilterFragment_ViewBinding(final ExpandFilterFragment target, View source) {
        this.target = target;

        // A required lookup fails with an error naming the field when the id is missing from the
        // layout, so layout and fields must stay in step.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mExpandTagViewFirst = Utils.findRequiredViewAsType(source, R.id.expandTagViewFirst, "field 'mExpandTagViewFirst'", ExpandTagView.class);
        target.mExpandTagViewSecond = Utils.findRequiredViewAsType(source, R.id.expandTagViewSecond, "field 'mExpandTagViewSecond'", ExpandTagView.class);
        target.mCollapseLayout = Utils.findRequiredViewAsType(source, R.id.collapseLayout, "field 'mCollapseLayout'", CollapseLayout.class);
        target.mCollapseLayoutFilter = Utils.findRequiredViewAsType(source, R.id.collapseLayout_filter, "field 'mCollapseLayoutFilter'", CollapseLayout.class);
        target.mExpandTagViewThird = Utils.findRequiredViewAsType(source, R.id.expandTagViewThird, "field 'mExpandTagViewThird'", ExpandTagView.class);
        target.mExpandTagViewFourth = Utils.findRequiredViewAsType(source, R.id.expandTagViewFourth, "field 'mExpandTagViewFourth'", ExpandTagView.class);
        // Reused for each clickable view: the raw view is found first, then cast for the field,
        // and the same instance gets the listener.
        View view;
        view = Utils.findRequiredView(source, R.id.tv_sort_default, "field 'mTvSortDefault' and method 'onViewClicked'");
        target.mTvSortDefault = Utils.castView(view, R.id.tv_sort_default, "field 'mTvSortDefault'", TextView.class);
        sortDefaultView = view;
        // ButterKnife's debouncing drops a repeat tap that arrives before the previous debounced
        // click has been released on the main thread; all five listeners call onViewClicked, which
        // must tell them apart by the view passed in.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onViewClicked(clickView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_sort_popular, "field 'mTvSortPopular' and method 'onViewClicked'");
        target.mTvSortPopular = Utils.castView(view, R.id.tv_sort_popular, "field 'mTvSortPopular'", TextView.class);
        sortPopularView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onViewClicked(clickView);
            }
        });
        target.mIvFilter = Utils.findRequiredViewAsType(source, R.id.iv_filter, "field 'mIvFilter'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.tv_sort, "field 'mTvSort' and method 'onViewClicked'");
        target.mTvSort = Utils.castView(view, R.id.tv_sort, "field 'mTvSort'", TextView.class);
        sortView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onViewClicked(clickView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_sort_word_all, "field 'mTvSortWordAll' and method 'onViewClicked'");
        target.mTvSortWordAll = Utils.castView(view, R.id.tv_sort_word_all, "field 'mTvSortWordAll'", TextView.class);
        sortWordAllView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onViewClicked(clickView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_ok, "field 'mTvOk' and method 'onViewClicked'");
        target.mTvOk = Utils.castView(view, R.id.tv_ok, "field 'mTvOk'", TextView.class);
        okView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onViewClicked(clickView);
            }
        });
        // Bound as a plain View, with no cast and no listener, so any view type works for the mask
        // id.
        target.mMaskView = Utils.findRequiredView(source, R.id.mask, "field 'mMaskView'");
    }

    @Override
    public void unbind() {
        ExpandFilterFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so that a failure later in unbind() still leaves the binding
        // marked as spent.
        this.target = null;

        target.mRecyclerView = null;
        target.mExpandTagViewFirst = null;
        target.mExpandTagViewSecond = null;
        target.mCollapseLayout = null;
        target.mCollapseLayoutFilter = null;
        target.mExpandTagViewThird = null;
        target.mExpandTagViewFourth = null;
        target.mTvSortDefault = null;
        target.mTvSortPopular = null;
        target.mIvFilter = null;
        target.mTvSort = null;
        target.mTvSortWordAll = null;
        target.mTvOk = null;
        target.mMaskView = null;

        // Removing the listeners drops the anonymous classes' reference to the fragment, which
        // would otherwise stay reachable from the views.
        sortDefaultView.setOnClickListener(null);
        sortDefaultView = null;
        sortPopularView.setOnClickListener(null);
        sortPopularView = null;
        sortView.setOnClickListener(null);
        sortView = null;
        sortWordAllView.setOnClickListener(null);
        sortWordAllView = null;
        okView.setOnClickListener(null);
        okView = null;
    }
}
