/*
 * Binds the nested RecyclerView of BookCategoryListViewHolder by id and clears it on unbind. The
 * constructor fails if the view is missing or has another type, and a second unbind throws because
 * target is already null.
 */
package com.lanrera.zxbook.book.bookstore.category;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class BookCategoryListViewHolder_ViewBinding implements Unbinder {
  private BookCategoryListViewHolder target;

  public BookCategoryListViewHolder_ViewBinding(BookCategoryListViewHolder target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BookCategoryListViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
