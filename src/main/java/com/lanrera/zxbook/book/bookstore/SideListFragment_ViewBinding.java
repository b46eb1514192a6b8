/*
 * Binds the three views of SideListFragment by id and releases them again. The constructor fails
 * through findRequiredViewAsType if a view is missing or has another type, and unbind nulls the
 * fields so the fragment drops its view references.
 */
package com.lanrera.zxbook.book.bookstore;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.widget.refreshlayout.RefreshLayout;

public class SideListFragment_ViewBinding implements Unbinder {
  private SideListFragment target;

  public SideListFragment_ViewBinding(SideListFragment target, View source) {
    this.target = target;

    target.mListViewSide = Utils.findRequiredViewAsType(source, R.id.list_view_side, "field 'mListViewSide'", RecyclerView.class);
    target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.state_layout, "field 'mStateLayout'", StateLayout.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", RefreshLayout.class);
  }

  @Override
  public void unbind() {
    SideListFragment target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListViewSide = null;
    target.mStateLayout = null;
    target.mRefreshLayout = null;
  }
}
