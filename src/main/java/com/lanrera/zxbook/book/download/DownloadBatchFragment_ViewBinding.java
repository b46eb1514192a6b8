/*
 * Binds the fragment's origin-chapter row and recycler view by id, each required and type-checked
 * through Utils.findRequiredViewAsType; the fragment looks up its other views itself. unbind nulls
 * both fields and throws IllegalStateException if called again after the bindings were cleared.
 */
package com.lanrera.zxbook.book.download;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class DownloadBatchFragment_ViewBinding implements Unbinder {
  private DownloadBatchFragment target;

  public DownloadBatchFragment_ViewBinding(DownloadBatchFragment target, View source) {
    this.target = target;

    target.llOriginChapter = Utils.findRequiredViewAsType(source, R.id.ll_origin_chapter, "field 'llOriginChapter'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DownloadBatchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llOriginChapter = null;
    target.recyclerView = null;
  }
}
