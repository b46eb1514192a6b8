/*
 * Finds the three views of a GainReadTimeViewHolder in the row view by id and assigns them to its
 * package-visible fields; findRequiredViewAsType fails if a view is missing or has the wrong type.
 * unbind sets those fields to null and may be called only once.
 */
package com.lanrera.zxbook.book.list.ad;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.TimeView;

public class GainReadTimeViewHolder_ViewBinding implements Unbinder {
  private GainReadTimeViewHolder target;

  public GainReadTimeViewHolder_ViewBinding(GainReadTimeViewHolder target, View source) {
    this.target = target;

    target.mTimeView = Utils.findRequiredViewAsType(source, R.id.timer, "field 'mTimeView'", TimeView.class);
    target.mTvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'mTvCount'", TextView.class);
    target.mBtnGainFreeReadTime = Utils.findRequiredViewAsType(source, R.id.btn_gain_free_read_time, "field 'mBtnGainFreeReadTime'", TextView.class);
  }

  @Override
  public void unbind() {
    GainReadTimeViewHolder target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTimeView = null;
    target.mTvCount = null;
    target.mBtnGainFreeReadTime = null;
  }
}
