/*
 * Wires the book store fragment's tab strip, pager and state layout to views under the given root,
 * and routes taps on the search icon to onViewClicked; unbind reverses this once.
 */
package com.lanrera.zxbook.book.bookstore;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.StateLayout;

public class BookStoreFragment_ViewBinding implements Unbinder {
    private BookStoreFragment target;

    private View searchView;

    public BookStoreFragment_ViewBinding(final BookStoreFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup fails with an exception when the id is missing or the view has another type,
        // so the layout must contain all three views.
        target.mSmartTabLayout = Utils.findRequiredViewAsType(source, R.id.smart_tab_layout, "field 'mSmartTabLayout'", SmartTabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
        target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.state_layout, "field 'mStateLayout'", StateLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_search, "method 'onViewClicked'");
        searchView = view;
        // Debounced so that rapid repeat taps do not launch the search screen more than once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        BookStoreFragment target = this.target;
        // A second unbind throws, since the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSmartTabLayout = null;
        target.mViewPager = null;
        target.mStateLayout = null;

        // Removing the listener stops the search view from keeping a reference to the fragment
        // after unbinding.
        searchView.setOnClickListener(null);
        searchView = null;
    }
}
