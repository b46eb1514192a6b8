/*
 * Generated binding for SearchSuggestAuthorExactHolder. The constructor looks up tv_name in the
 * source view and assigns it to the holder, and unbind nulls that field and drops the holder
 * reference.
 */
package com.lanrera.zxbook.book.search.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class SearchSuggestAuthorExactHolder_ViewBinding implements Unbinder {
  private SearchSuggestAuthorExactHolder target;

  public SearchSuggestAuthorExactHolder_ViewBinding(SearchSuggestAuthorExactHolder target,
      View source) {
    this.target = target;

    // Throws if tv_name is missing or is not a TextView; the quoted field name is used in that
    // error message.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchSuggestAuthorExactHolder target = this.target;
    // unbind can succeed only once, because a second call finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
  }
}
