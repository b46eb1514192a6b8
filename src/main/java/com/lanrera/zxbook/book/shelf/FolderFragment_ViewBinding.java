/*
 * Binds the three views FolderFragment needs, by id, from the inflated layout and sets them back
 * to null on unbind; findRequiredViewAsType throws if a view is missing or has another type.
 */
package com.lanrera.zxbook.book.shelf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.CommonTitleView;

public class FolderFragment_ViewBinding implements Unbinder {
  private FolderFragment target;

  public FolderFragment_ViewBinding(FolderFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.fl_root, "field 'mRoot'", ViewGroup.class);
    target.mCommonTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mCommonTitleView'", CommonTitleView.class);
  }

  @Override
  public void unbind() {
    FolderFragment target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mRoot = null;
    target.mCommonTitleView = null;
  }
}
