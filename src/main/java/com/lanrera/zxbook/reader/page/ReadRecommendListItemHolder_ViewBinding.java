/*
 * Looks up the cover and name views of a list row and stores them in the holder's fields; unbind
 * nulls them and throws if called a second time.
 */
package com.lanrera.zxbook.reader.page;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.widget.BookView;

public class ReadRecommendListItemHolder_ViewBinding implements Unbinder {
  private ReadRecommendListItemHolder target;

  public ReadRecommendListItemHolder_ViewBinding(ReadRecommendListItemHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent under source or the view is not of the given type.
    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", BookView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
  }

  @Override
  public void unbind() {
    ReadRecommendListItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.tvName = null;
  }
}
