/*
 * Generated binding for SearchSuggestWordHolder. The constructor assigns the tv_name TextView from
 * the source view, and unbind nulls it and drops the holder reference.
 */
package com.lanrera.zxbook.book.search.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class SearchSuggestWordHolder_ViewBinding implements Unbinder {
  private SearchSuggestWordHolder target;

  public SearchSuggestWordHolder_ViewBinding(SearchSuggestWordHolder target, View source) {
    this.target = target;

    // Throws if tv_name is absent or is not a TextView, and names the field in the message.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchSuggestWordHolder target = this.target;
    // Unbinding twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
  }
}
