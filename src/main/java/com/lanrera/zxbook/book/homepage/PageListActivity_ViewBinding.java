/*
 * Connects four views of a page list activity to its fields, then clears them again. The
 * constructor looks up each view by id inside the given root view and casts it to the field's
 * type. After that, unbind may be called only once; it drops the activity reference and nulls
 * every bound field.
 */
package com.lanrera.zxbook.book.homepage;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.StateLayout;

public class PageListActivity_ViewBinding implements Unbinder {

    private PageListActivity activity;

    /**
     * Each lookup throws, with the quoted field name in its message, if the id is missing from the
     * view tree or the view has a different type.
     */
    public PageListActivity_ViewBinding(PageListActivity activity, View view) {
        this.activity = activity;
        activity.mTitleView = Utils.findRequiredViewAsType(view, R.id.title_view, "field 'mTitleView'", CommonTitleView.class);
        activity.mStlTab = Utils.findRequiredViewAsType(view, R.id.stl_tab, "field 'mStlTab'", SmartTabLayout.class);
        activity.mViewPage = Utils.findRequiredViewAsType(view, R.id.view_page, "field 'mViewPage'", ViewPager.class);
        activity.mStateLayout = Utils.findRequiredViewAsType(view, R.id.state_layout, "field 'mStateLayout'", StateLayout.class);
    }

    @Override
    public void unbind() {
        PageListActivity target = activity;
        // A second call finds the activity reference already null and throws, so unbinding is
        // single-use.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        activity = null;

        target.mTitleView = null;
        target.mStlTab = null;
        target.mViewPage = null;
        target.mStateLayout = null;
    }
}
