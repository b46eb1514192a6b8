/*
 * Binds a SelectFolderFragment's recycler view and title view from its root view by id, and clears
 * both fields again on unbind.
 */
package com.lanrera.zxbook.book.shelf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.CommonTitleView;

public class SelectFolderFragment_ViewBinding implements Unbinder {
    private SelectFolderFragment target;

    public SelectFolderFragment_ViewBinding(SelectFolderFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type, so a
        // layout change shows up here.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mCommonTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mCommonTitleView'", CommonTitleView.class);
    }

    @Override
    public void unbind() {
        SelectFolderFragment target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mCommonTitleView = null;
    }
}
