/*
 * Generated binding for SearchSuggestBookHolder. The constructor looks up the title text and the
 * cover image in the source view and assigns them to the holder, and unbind nulls both fields and
 * drops the holder reference.
 */
package com.lanrera.zxbook.book.search.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class SearchSuggestBookHolder_ViewBinding implements Unbinder {
  private SearchSuggestBookHolder target;

  public SearchSuggestBookHolder_ViewBinding(SearchSuggestBookHolder target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    // Each lookup throws if its id is missing or has the wrong view type, and the quoted field
    // name appears in the error.
    target.mIvBook = Utils.findRequiredViewAsType(source, R.id.iv_book, "field 'mIvBook'", ImageView.class);
  }

  @Override
  public void unbind() {
    SearchSuggestBookHolder target = this.target;
    // A second unbind finds target already null and throws, so bindings can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.mIvBook = null;
  }
}
