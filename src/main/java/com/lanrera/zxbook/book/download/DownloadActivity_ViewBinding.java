/*
 * Binds DownloadActivity's title view and state layout by id when constructed, failing through
 * Utils.findRequiredViewAsType if either is missing or of the wrong type. unbind clears both
 * fields and the target, so a second unbind throws IllegalStateException.
 */
package com.lanrera.zxbook.book.download;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.StateLayout;

public class DownloadActivity_ViewBinding implements Unbinder {
  private DownloadActivity target;

  public DownloadActivity_ViewBinding(DownloadActivity target, View source) {
    this.target = target;

    target.customTitleView = Utils.findRequiredViewAsType(source, R.id.custom_title_view, "field 'customTitleView'", CommonTitleView.class);
    target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.state_layout, "field 'mStateLayout'", StateLayout.class);
  }

  @Override
  public void unbind() {
    DownloadActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customTitleView = null;
    target.mStateLayout = null;
  }
}
