/*
 * Wires BookmarkItemViewHolder's view fields to the views of a row layout by id, and clears them
 * again on unbind.
 */
package com.lanrera.zxbook.reader.bookmark;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class BookmarkItemViewHolder_ViewBinding implements Unbinder {
  private BookmarkItemViewHolder target;

  public BookmarkItemViewHolder_ViewBinding(BookmarkItemViewHolder target, View source) {
    this.target = target;

    // Each lookup is required: a missing view, or one of another type, makes binding fail with the
    // quoted field name in the message.
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvChapterName = Utils.findRequiredViewAsType(source, R.id.tv_chapter_name, "field 'tvChapterName'", TextView.class);
    target.ivBookmark = Utils.findRequiredViewAsType(source, R.id.iv_bookmark, "field 'ivBookmark'", ImageView.class);
  }

  @Override
  public void unbind() {
    BookmarkItemViewHolder target = this.target;
    // A second unbind throws, because the first one clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
    target.tvProgress = null;
    target.tvTime = null;
    target.tvChapterName = null;
    target.ivBookmark = null;
  }
}
