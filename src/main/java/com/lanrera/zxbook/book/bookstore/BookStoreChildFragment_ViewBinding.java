/*
 * Looks up BookStoreChildFragment's title list by id in the source view and clears the field on
 * unbind. A missing view, or one of another type, fails the lookup.
 */
package com.lanrera.zxbook.book.bookstore;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class BookStoreChildFragment_ViewBinding implements Unbinder {
  private BookStoreChildFragment target;

  public BookStoreChildFragment_ViewBinding(BookStoreChildFragment target, View source) {
    this.target = target;

    target.mTitleList = Utils.findRequiredViewAsType(source, R.id.title_list, "field 'mTitleList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BookStoreChildFragment target = this.target;
    // target is nulled on the first unbind, so a repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleList = null;
  }
}
